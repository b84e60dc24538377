/*
 * Abstract base that carries a Credentials object for the request classes that extend it; the
 * field is package-visible.
 */
package com.mivimex.mobile.android.pacificorp.dto;

public abstract class NeedsCredentials {
	com.caltavik.stitchclientandroid.dto.Credentials credentials;

	public com.caltavik.stitchclientandroid.dto.Credentials getCredentials() {
		return credentials;
	}

	public void setCredentials(com.caltavik.stitchclientandroid.dto.Credentials credentials) {
		this.credentials = credentials;
	}
	
	
}
