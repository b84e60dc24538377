package com.mivimex.mobile.android.pacificorp.dto;

/**
 * The app's name for the Stitch client's credentials (brand, user, account...). It is the base of
 * GetAuthUrlRequest, whose body is these fields plus its own.
 */
public class Credentials extends com.caltavik.stitchclientandroid.dto.Credentials {
}
