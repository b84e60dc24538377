package com.caltavik.sdkcore.ui.widget.carousel.model;

import java.util.ArrayList;

/**
 * The carousel metadata: a JSON array of slides.
 */
public class SlideEntries extends ArrayList<SlideEntry> {
}
