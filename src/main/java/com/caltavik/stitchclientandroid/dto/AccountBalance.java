package com.caltavik.stitchclientandroid.dto;

import java.io.Serializable;

/**
 * Part of a reply that no caller reads yet. Serializable, so the Parcelable replies holding it
 * can write it with writeValue.
 */
public class AccountBalance implements Serializable {
}
