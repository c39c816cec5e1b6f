package com.prisanex.wallpaperzedge.async;

/**
 * One category from the config's "DATA" list: the keyword it searches and its tile image.
 */
public class WallCat {

    /**
     * Both fields start null and stay null until their setters are called.
     */
    private String title_search;
    private String image_url;

    public String getTitle_search() {
        return title_search;
    }

    public void setTitle_search(String title_search) {
        this.title_search = title_search;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
