package com.caltavik.sdkcore.ui.widget.carousel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One slide of the carousel metadata, e.g. {"image": "https://host/slide1.jpg"}. Other fields of
 * the metadata are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SlideEntry {
    private String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
