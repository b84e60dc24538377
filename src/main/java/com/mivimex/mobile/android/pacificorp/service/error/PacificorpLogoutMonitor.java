/*
 * Decides whether a failed service call means the session has ended. That is the case only while a
 * user is logged in and the error carries an HTTP response with status 401 or 403. When it is, the
 * monitor starts the logout through AutoLogoutManager and returns true, so
 * ServiceRequestErrorHandler.show then displays no error message.
 */
package com.mivimex.mobile.android.pacificorp.service.error;

import com.mivimex.mobile.android.pacificorp.manager.AutoLogoutManager;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;

import retrofit.RetrofitError;

public class PacificorpLogoutMonitor implements ServiceRequestErrorHandler.LogoutMonitor {
	
	@Override
	public boolean execute(RetrofitError error) {
		boolean hasLogoutEvent = hasLogoutEvent(error);
		
		if (hasLogoutEvent) {
			AutoLogoutManager.getInstance().startLogout();
		}
		
		return hasLogoutEvent;
	}

	/**
	 * Returns if there was an event that warrants a logout
	 */
	private boolean hasLogoutEvent(RetrofitError error) {
		if (!UserManager.getInstance().isLoggedIn()) {
			return false;
		}
		
		if (error == null) {
			return false;
		}
		
		if (error.getResponse() == null) {
			return false;
		}
		
		int status = error.getResponse().getStatus();
		return status == 401 || status == 403;
	}
}
