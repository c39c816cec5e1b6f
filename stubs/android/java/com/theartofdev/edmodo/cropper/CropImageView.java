// Stand-in for the outside image cropper library of this package, which is not served here: shows
// the image fitted into the view under a fixed-size crop window that is moved by dragging.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect window = new Rect(); // in bitmap pixels
    private Bitmap bitmap;
    private float lastX, lastY;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Shows the image with the window inset 10% on each side.
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        window.set(w / 10, h / 10, w - w / 10, h - h / 10);
        invalidate();
    }

    public Bitmap getCroppedImage() {
        return Bitmap.createBitmap(bitmap, window.left, window.top, window.width(), window.height());
    }

    // View pixels per bitmap pixel when the image is fitted into the view.
    private float scale() {
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        float s = scale();
        canvas.save();
        canvas.translate((getWidth() - w * s) / 2, (getHeight() - h * s) / 2);
        canvas.scale(s, s);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // dim everything outside the window
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, w, window.top, paint);
        canvas.drawRect(0, window.bottom, w, h, paint);
        canvas.drawRect(0, window.top, window.left, window.bottom, paint);
        canvas.drawRect(window.right, window.top, w, window.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 / s);
        paint.setColor(Color.WHITE);
        canvas.drawRect(window, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // Any drag moves the whole window. The library's window can also be resized by pulling its
        // edges or corners, which this stub cannot do.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Moves by whole bitmap pixels, kept inside the image; the rest of the drag carries over.
            float s = scale();
            int dx = Math.round((event.getX() - lastX) / s), dy = Math.round((event.getY() - lastY) / s);
            window.offset(Math.max(-window.left, Math.min(bitmap.getWidth() - window.right, dx)),
                    Math.max(-window.top, Math.min(bitmap.getHeight() - window.bottom, dy)));
            lastX += dx * s;
            lastY += dy * s;
            invalidate();
        } else {
            lastX = event.getX();
            lastY = event.getY();
        }
        return true;
    }
}
