/*
 * Shows a modal picker, either a single-choice list of strings or a date dialog, and reports the
 * result to a PickerListener as a picked value or a dismissal. The listener and the success flag
 * are static and shared by both pickers, so each show call resets them and only the most recently
 * opened picker reaches a listener. Each dismiss handler checks success so that a pick is not also
 * reported as a dismissal. Both methods cast the context to Activity to hide the soft keyboard, so
 * the context must be an Activity.
 */
package com.mivimex.mobile.android.pacificorp.picker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.util.Log;
import com.mivimex.mobile.android.pacificorp.util.ScreenUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PickerUtil {
	private static PickerListener currentPickerListener;
	private static boolean success;
	
	public static void showStringPicker(Context context, String selected, final CharSequence[] items, PickerListener listener) {
		currentPickerListener = listener;
		success = false;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.PacAppTheme_Dialog);
		// getSelectedItemIndex returns -1 when selected is not among the items, which opens the
		// list with no item checked.
		builder.setSingleChoiceItems(items, getSelectedItemIndex(selected, items), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The success flag keeps a pick from also being reported as OnPickerDismissed.
				success = true;
				dialog.dismiss();
				
				try {
					// Any exception from the listener, including a null listener, is only logged,
					// so the click handler never throws.
					currentPickerListener.OnValuePicked(items[which].toString());
				} catch (Exception e) {
					Log.d("ifactor", "Failed to notify picker listener");
				}
			}
		});
			
		final AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (success) {
					return;
				}
				try {
					currentPickerListener.OnPickerDismissed();
				} catch (Exception e) {
					Log.d("ifactor", "Failed to notify picker listener");
				}
			}
		});
        
        // Dismiss keyboard and show dialog
		ScreenUtils.hideSoftKeyboard((Activity) context);
		// If show throws, the failure is only logged and the listener gets no callback.
		try {
			dialog.show();
		} catch (Exception e) {
			Log.e("ifdebug", "Failed to display error dialog");
		}
	}
	
	public static void showDatePicker(Context context, String dateString, final DatePickerSettings settings, PickerListener listener) {
		currentPickerListener = listener;
		success = false;
		Date currentDateValue = null;
		// dateString must not be null. Empty or unparsable input falls back to today's date, and
		// SimpleDateFormat parses in the default locale.
		if (dateString.length() > 0) {
			try {
				currentDateValue = new SimpleDateFormat(settings.getDateInputFormat()).parse(dateString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		currentDateValue = currentDateValue == null ? new Date() : currentDateValue;
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentDateValue);
		
		DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker arg0, int year, int month, int day) {
				SimpleDateFormat dateFormat = new SimpleDateFormat(settings.getDateOutputFormat());
				Calendar cal = Calendar.getInstance();
				// month is zero-based, both as DatePicker delivers it and as Calendar.set expects
				// it. The time of day stays at the current time, which a date-only output pattern
				// ignores.
				cal.set(year, month, day);
				String finalDateString = dateFormat.format(cal.getTime());
				
				if (currentPickerListener != null) {
					Log.d("ifactor", "Value selected");
					currentPickerListener.OnValuePicked(finalDateString);
				}
				// The positive button runs onDateSet before the dialog dismisses, so this flag is
				// already set when the dismiss listener checks it.
				success = true;
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (currentPickerListener != null && !success) {
					Log.d("ifactor", "Picker dismissed");
					currentPickerListener.OnPickerDismissed();
				}
			}
		});
		
		DatePicker picker = dialog.getDatePicker();
		Date today = new Date();
		// The offset is in days, and 24L makes the product a long so a large offset does not
		// overflow int. A non-negative offset sets a minimum that many days before today. A
		// negative offset subtracts a negative number and sets a maximum instead: -150 gives today
		// plus 150 * 86,400,000 ms. Only one bound is ever set.
		if (settings.getYearOffset() >= 0) {
			picker.setMinDate(new Date(today.getTime() - (settings.getYearOffset() * 24L * 3600 * 1000)).getTime());
		} else {
			picker.setMaxDate(new Date(today.getTime() - (settings.getYearOffset() * 24L * 3600 * 1000)).getTime());
		}
		
		// Dismiss keyboard and show dialog
		ScreenUtils.hideSoftKeyboard((Activity) context);
		try {
			dialog.show();
		} catch (Exception e) {
			Log.e("ifdebug", "Failed to display error dialog");
		}
	}
	
	/**
	 * Returns the index of the first item that equals selected. It returns -1 when no item matches
	 * or when selected is null.
	 */
	private static int getSelectedItemIndex(String selected, CharSequence[] items) {
		int selectedItem = 0;
		for (CharSequence item : items) {
			if (item.equals(selected)) {
				return selectedItem;
			}
			selectedItem++;
		}
		
		return -1;
	}
	
	/**
	 * Receives the outcome of a picker: OnValuePicked with the chosen string, or OnPickerDismissed
	 * when the dialog closes without a pick.
	 */
	public interface PickerListener {
		public void OnValuePicked(String output);
		public void OnPickerDismissed();
	}
}
