package com.prisanex.wallpaperzedge.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.prisanex.wallpaperzedge.R;
import com.prisanex.wallpaperzedge.util.SharedPref;

/**
 * Settings page: one switch for night mode, stored and applied at once.
 */
public class SettingFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_setting, container, false);

        SharedPref sharedPref = new SharedPref(requireContext());
        SwitchCompat switchNightMode = rootView.findViewById(R.id.switch_night_mode);
        // Checked before the listener is set, so the initial state neither saves the flag nor
        // changes the mode.
        switchNightMode.setChecked(sharedPref.isNightMode());
        // Changing the default night mode recreates the activity, which then shows the new theme.
        switchNightMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Stored first, so the choice persists even though the next line recreates the
            // activity.
            sharedPref.setNightMode(isChecked);
            AppCompatDelegate.setDefaultNightMode(isChecked ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        });

        return rootView;
    }

}
