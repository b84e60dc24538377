/*
 * Builds and shows one error notification for a failed service request. Callers construct it with
 * the error and a default message, then chain addMessage, setUnknownErrorMessage,
 * setCustomErrorAdapter and setOnClickListener before calling show. show logs the failure and
 * first lets the static LogoutMonitor, which every instance shares, consume the error. Otherwise
 * it picks one message by a fixed priority and hands it to the DialogNotifier.
 */
package com.mivimex.mobile.android.pacificorp.service.error;

import android.content.DialogInterface;

import com.mivimex.mobile.android.pacificorp.util.DialogNotifier;
import com.mivimex.mobile.android.pacificorp.util.Log;

import java.util.ArrayList;

import retrofit.RetrofitError;

public class ServiceRequestErrorHandler {
	private DialogNotifier dialog;
	private RetrofitError error;
	private String defaultMessage;
	private String serviceName;
	private CustomErrorMessageInterface customErrorAdapter;
	/**
	 * codeList and messageList are parallel lists: the i-th code maps to the i-th message, and a
	 * duplicate code resolves to the message added first.
	 */
	private ArrayList<Integer> codeList = new ArrayList<>();
	private ArrayList<String> messageList = new ArrayList<>();
	private String unknownErrorMessage = null;
	private static LogoutMonitor logoutMonitor;
	private DialogInterface.OnClickListener callback = null;
	
	public ServiceRequestErrorHandler(String serviceName, DialogNotifier dialog, RetrofitError error, String defaultMessage) {
		this.serviceName = serviceName;
		this.dialog = dialog;
		this.error = error;
		this.defaultMessage = defaultMessage;
	}
	
	/*
	 * Sets the application wide logout monitor used by all error handlers
	 */
	public static void useLogoutMonitor(LogoutMonitor logoutMonitor) {
		ServiceRequestErrorHandler.logoutMonitor = logoutMonitor;
	}
	
	public ServiceRequestErrorHandler addMessage(int code, String message) {
		codeList.add(code);
		messageList.add(message);
		return this;
	}
	
	public ServiceRequestErrorHandler setOnClickListener(DialogInterface.OnClickListener callback) {
		this.callback = callback;
		return this;
	}
	
	public ServiceRequestErrorHandler setUnknownErrorMessage(String message) {
		this.unknownErrorMessage = message;
		return this;
	}
	
	public ServiceRequestErrorHandler setCustomErrorAdapter(CustomErrorMessageInterface adapter) {
		customErrorAdapter = adapter;
		return this;
	}
	
	public void show() {
		String message = null;
		
		if (customErrorAdapter != null) {
			// The adapter is asked for a message even when the error is null or a logout follows.
			// Its result is used only when no per-code message matches.
			message = customErrorAdapter.getCustomErrorMessage(error);
		}
		
		// Report appropriately
		if (error != null) {
			if (error.getLocalizedMessage() != null) {
				Log.d("ifdebug", serviceName + " failed: " + error.getLocalizedMessage());
			} else {
				Log.d("ifdebug", serviceName + " failed.");
			}
		} else {
			Log.d("ifdebug", serviceName + " failed.");
		}
	
		// If we need to logout
		if (logoutMonitor != null && logoutMonitor.execute(error)) {
			return;
		}
		
		if (error != null && error.getResponse() != null) {
			int code = error.getResponse().getStatus();
			
			// indexOf boxes the status and compares it with equals, so it finds the first
			// registered code with the same value.
			int index = codeList.indexOf(code);
			
			// The order is a per-code message, then the adapter's message, then the unknown-error
			// prefix with the status, then the default message.
			if (index >= 0 && index < messageList.size()) {
				showMessage(messageList.get(index));
			} else if (message != null) {
				Log.w("ifdebug", "Custom error message from service: " + message);
				showMessage(message);
			}else if (unknownErrorMessage != null) {
				Log.w("ifdebug", "Unknown error: " + code);
				// The status is appended directly to the prefix, so "Error " plus 500 gives "Error
				// 500".
				showMessage(unknownErrorMessage + code);
			} else {
				Log.w("ifdebug", "Unknown error: " + code);
				showMessage(defaultMessage);
			}
		} else if (message != null){
			Log.w("ifdebug", "Custom error message from service: " + message);
			showMessage(message);
		} else {
			Log.d("ifdebug", serviceName + " got a null Response.");
			// With no response and no custom message, a null or empty default message shows
			// nothing.
			if (defaultMessage != null && defaultMessage.length() > 0) {
				showMessage(defaultMessage);
			}
		}
	}
	
	private void showMessage(String msg) {
		// A null notifier turns show into logging only.
		if (dialog == null) {
			return;
		}
		
		// The two-argument form passes the caller's click listener along with the message.
		if (callback == null) {
			dialog.errorNotification(msg);
		} else {
			dialog.errorNotification(msg, callback);
		}
	}
	
	public interface CustomErrorMessageInterface {
		String getCustomErrorMessage(RetrofitError error);
	}
	
	/**
	 * Listens for a series of error conditions and knows what to do to handle the logout workflow
	 * 
	 * Set the current logout monitor by using the useLogoutMonitor static method.
	 *
	 */
	public interface LogoutMonitor {
		boolean execute(RetrofitError error);
	}
}
