/*
 * Holds the three settings that PickerUtil.showDatePicker reads: a day offset that sets one bound
 * on the picker, the pattern used to parse the incoming date string, and the pattern used to
 * format the chosen date. Both constructors go through init, so the fields are set the same way
 * the setters set them.
 */
package com.mivimex.mobile.android.pacificorp.picker;

public class DatePickerSettings {
	private int yearOffset; // Number of days from today used to bound the selectable dates
	private String dateInputFormat;
	private String dateOutputFormat;
	
	public DatePickerSettings() {
		// With these defaults, the negative offset makes showDatePicker set a maximum date 150
		// days after today instead of a minimum, and both patterns are month/day/four-digit year.
		init(-150, "MM/dd/yyyy", "MM/dd/yyyy");
	}
	
	public DatePickerSettings(int offset, String inputFormat, String outputFormat) {
		init(offset, inputFormat, outputFormat);
	}
	
	private void init(int offset, String inputFormat, String outputFormat) {
		setYearOffset(offset);
		setDateInputFormat(inputFormat);
		setDateOutputFormat(outputFormat);
	}

	public int getYearOffset() {
		return yearOffset;
	}

	public void setYearOffset(int yearOffset) {
		this.yearOffset = yearOffset;
	}

	public String getDateInputFormat() {
		return dateInputFormat;
	}

	public void setDateInputFormat(String dateInputFormat) {
		this.dateInputFormat = dateInputFormat;
	}

	public String getDateOutputFormat() {
		return dateOutputFormat;
	}

	public void setDateOutputFormat(String dateOutputFormat) {
		this.dateOutputFormat = dateOutputFormat;
	}
}
