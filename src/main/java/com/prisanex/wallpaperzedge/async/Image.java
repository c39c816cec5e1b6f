/*
 * Immutable value for one wallpaper: its id, title, image URL and licensed flag. The constructor
 * sets them once and getters read them. Both search results and stored favourites produce it.
 */
package com.prisanex.wallpaperzedge.async;

/**
 * One wallpaper as the wallpaper service lists it.
 */
public class Image {

    private final String id;
    private final String title;
    private final String imageUrl;
    private final boolean licensed;

    public Image(String id, String title, String imageUrl, boolean licensed) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.licensed = licensed;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean getLicensed() {
        return licensed;
    }
}
