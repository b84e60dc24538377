package com.caltavik.stitchclientandroid.dto.request;

/**
 * Marks a request body. Gson writes the implementing class's own fields.
 */
public interface Request {
}
