package com.mivimex.mobile.android.pacificorp.model.news;

/**
 * One carousel slide: the URL of its downloaded image (the key of the cached bitmap) and the link
 * a tap opens.
 */
public class PacSlide {
    private String image;
    private String link;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
