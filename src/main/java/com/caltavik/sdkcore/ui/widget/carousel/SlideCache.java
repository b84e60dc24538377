/*
 * Holds slide metadata and decoded bitmaps keyed by each entry's image string, with every method
 * synchronized on the instance.
 */
package com.caltavik.sdkcore.ui.widget.carousel;

import android.graphics.Bitmap;

import com.caltavik.sdkcore.ui.widget.carousel.model.SlideEntries;
import com.caltavik.sdkcore.ui.widget.carousel.model.SlideEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SlideCache {
    protected SlideEntries metadata;
    protected HashMap<String, Bitmap> bitmaps;

    public SlideCache() {
        metadata = new SlideEntries();
        // Insertion order is kept, so getBitmaps returns slides in the order they were added.
        // Adding the same image again replaces its bitmap but appends the entry to metadata a
        // second time.
        bitmaps = new LinkedHashMap<>();
    }

    public synchronized boolean hasSlideBitmaps() {
        return bitmaps.size() > 0;
    }

    public synchronized void addSlide(SlideEntry slide, Bitmap slideBitmap) {
        metadata.add(slide);
        bitmaps.put(slide.getImage(), slideBitmap);
    }

    public synchronized SlideEntries getMetadata() {
        return metadata;
    }

    public synchronized Bitmap getSlideBitmap(SlideEntry slide) {
        return bitmaps.get(slide.getImage());
    }

    public synchronized boolean hasSlideBitmap(SlideEntry slide) {
        return bitmaps.containsKey(slide.getImage());
    }

    public synchronized List<Bitmap> getBitmaps() {
        return new ArrayList<>(bitmaps.values());
    }
}
