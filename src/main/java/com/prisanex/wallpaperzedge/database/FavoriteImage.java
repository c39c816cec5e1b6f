/*
 * Holds one stored favourite row and turns it back into an Image for display. Only code in this
 * package can build one.
 */
package com.prisanex.wallpaperzedge.database;

import com.prisanex.wallpaperzedge.async.Image;

/**
 * One stored favourite.
 */
public class FavoriteImage {

    private final String id;
    private final String url;
    private final boolean licensed;
    private final String title;

    FavoriteImage(String id, String url, boolean licensed, String title) {
        this.id = id;
        this.url = url;
        this.licensed = licensed;
        this.title = title;
    }

    /**
     * The favourite as the Image the adapters show.
     */
    public Image original() {
        // Image takes title before url, unlike this constructor.
        return new Image(id, title, url, licensed);
    }
}
