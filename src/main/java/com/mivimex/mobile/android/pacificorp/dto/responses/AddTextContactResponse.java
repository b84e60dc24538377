package com.mivimex.mobile.android.pacificorp.dto.responses;

/**
 * represents the response we are expecting from the server
 */
public class AddTextContactResponse {

}
