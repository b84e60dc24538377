/*
 * Checks user-entered form values and returns a FieldErrorType, where ERROR_NONE means the value
 * passed. Each validator runs its checks in a fixed order and returns the first one that fails.
 * Most validators test for an empty value first, so emptiness is reported as ERROR_EMPTY_FIELD
 * before any length or pattern test. Length limits are read at call time from integer resources
 * through the application context held by PacificorpApp, so that context must exist before a
 * length-checking validator runs. The tax id and SSN validators share one helper and differ only
 * in which resource supplies the minimum length.
 */
package com.mivimex.mobile.android.pacificorp.util;

import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.model.error.FieldErrorType;

import java.util.regex.Pattern;

public class FieldValidator {

    public static final Pattern EMAIL_LAX =
            Pattern.compile("^[a-zA-Z0-9!#$%&'*+/=?^_`\\{|\\}~-]+(?:\\.[a-zA-Z0-9!#$%&"
                            + "'*+/=?^_`\\{|\\}~-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,4}$");

    public FieldValidator() {
    }

    public static boolean isFieldEmpty(String value) {
        // Null and the zero-length string both count as empty; a string made only of spaces does
        // not.
        return ((null == value) || (0 == value.length()));
    }
    
    public static boolean isNumeric(String str) {
        // Accepts any mix of digits and periods, including the empty string and values with
        // several periods such as 1.2.3.
        return str.matches("[0-9\\.]*");
    }

    /**
     * Only letters, digits, hyphen, underscore and period are accepted, and this validator sets no
     * upper length limit.
     */
    public static FieldErrorType validateUserId(String value) {
        if (isFieldEmpty(value)) {
            return FieldErrorType.ERROR_EMPTY_FIELD;
        } else if (value.length() < PacificorpApp.getContext().getResources()
                .getInteger(R.integer.minlen_user_id)) {
            return FieldErrorType.ERROR_VALUE_TOO_SHORT;
        } else if (value.contains(" ")) {
            return FieldErrorType.ERROR_INVALID_VALUE;
        } else if (!value.matches("[a-zA-Z0-9\\-_\\.]*")) { // alphanumeric
                                                            // with dashes and
                                                            // periods and
                                                            // underscores
            return FieldErrorType.ERROR_INVALID_VALUE;
        }
        return FieldErrorType.ERROR_NONE;
    }

    /**
     * A name longer than the maximum is reported as ERROR_INVALID_VALUE rather than as a separate
     * too-long code. The last name validator below follows the same order with its own resources.
     */
    public static FieldErrorType validateFirstName(String value) {
        if (isFieldEmpty(value)) {
            return FieldErrorType.ERROR_EMPTY_FIELD;
        } else if (value.length() < PacificorpApp.getContext().getResources()
                .getInteger(R.integer.minlen_first_name)) {
            return FieldErrorType.ERROR_VALUE_TOO_SHORT;
        } else if (value.length() > PacificorpApp.getContext().getResources()
                .getInteger(R.integer.maxlen_first_name)) {
            return FieldErrorType.ERROR_INVALID_VALUE;
        }

        return FieldErrorType.ERROR_NONE;
    }

    public static FieldErrorType validateLastName(String value) {
        if (isFieldEmpty(value)) {
            return FieldErrorType.ERROR_EMPTY_FIELD;
        } else if (value.length() < PacificorpApp.getContext().getResources()
                .getInteger(R.integer.minlen_last_name)) {
            return FieldErrorType.ERROR_VALUE_TOO_SHORT;
        } else if (value.length() > PacificorpApp.getContext().getResources()
                .getInteger(R.integer.maxlen_last_name)) {
            return FieldErrorType.ERROR_INVALID_VALUE;
        }

        return FieldErrorType.ERROR_NONE;
    }

    public static FieldErrorType validateEmail(String value) {
        if (isFieldEmpty(value)) {
            return FieldErrorType.ERROR_EMPTY_FIELD;
        }

        // matches() requires the whole string to fit the pattern, so any text after the final
        // label fails.
        if (!EMAIL_LAX.matcher(value).matches()) {
            return FieldErrorType.ERROR_INVALID_VALUE;
        }

        return FieldErrorType.ERROR_NONE;
    }

    public static FieldErrorType validatePasswordLength(String value) {
        // Checks only the minimum length; emptiness and the maximum are left to the caller, as
        // validatePassword does.
        if (value.length() < PacificorpApp.getContext().getResources()
                .getInteger(R.integer.minlen_password)) {
            return FieldErrorType.ERROR_VALUE_TOO_SHORT;
        }

        return FieldErrorType.ERROR_NONE;
    }

    /**
     * Checks run in this order: empty, shorter than the minimum, longer than the maximum
     * (ERROR_INVALID_VALUE), then no digit or no letter (ERROR_WRONG_FORMAT). Last, any character
     * outside letters, digits and $ % # ( ) - + = : ; " ? gives ERROR_INVALID_VALUE. For example,
     * abc123! of allowed length passes the digit and letter tests but fails on the exclamation
     * mark.
     */
    public static FieldErrorType validatePassword(String value) {
        if (isFieldEmpty(value)){
            return FieldErrorType.ERROR_EMPTY_FIELD;
        }

        // The length helper returns only ERROR_NONE or ERROR_VALUE_TOO_SHORT, so any other result
        // means too short.
        if (validatePasswordLength(value) != FieldErrorType.ERROR_NONE) {
            return FieldErrorType.ERROR_VALUE_TOO_SHORT;
        } else if (value.length() > PacificorpApp.getContext().getResources()
                .getInteger(R.integer.maxlen_password)) {
            return FieldErrorType.ERROR_INVALID_VALUE;
        } else if (!value.matches(".*\\d.*")) { // contains at least one number
            return FieldErrorType.ERROR_WRONG_FORMAT;
        } else if (!value.matches(".*[a-zA-Z].*")) { // contains at least one
                                                     // letter
            return FieldErrorType.ERROR_WRONG_FORMAT;
        } else if (!value.matches("[a-zA-Z0-9\\$%#\\(\\)\\-\\+=:;\"\\?]*")) { // special
                                                                             // characters
            return FieldErrorType.ERROR_INVALID_VALUE;
        } else {
            return FieldErrorType.ERROR_NONE;
        }
    }

    /**
     * Accepts letters and digits only, with no length limit.
     */
    public static FieldErrorType validateDriversLicense(String value) {
        if (isFieldEmpty(value)) {
            return FieldErrorType.ERROR_EMPTY_FIELD;
        } else if (!value.matches("[a-zA-Z0-9]*")) {
            return FieldErrorType.ERROR_INVALID_VALUE;
        } else {
            return FieldErrorType.ERROR_NONE;
        }
    }

    /**
     * minlen is a resource id, not a length; it is resolved through the resources before
     * comparing, and no maximum is checked.
     */
    private static FieldErrorType checkFixedLengthField(String content, int minlen) {
        if (isFieldEmpty(content)) {
            return FieldErrorType.ERROR_EMPTY_FIELD;
        } else if (content.length() < PacificorpApp.getContext().getResources()
                .getInteger(minlen)) {
            return FieldErrorType.ERROR_VALUE_TOO_SHORT;
        } else {
            return FieldErrorType.ERROR_NONE;
        }
    }

    public static FieldErrorType validateTaxId1(String taxId1) {
        return checkFixedLengthField(taxId1, R.integer.minlen_associate_energy_account_taxid1);
    }

    public static FieldErrorType validateTaxId2(String taxId2) {
        return checkFixedLengthField(taxId2, R.integer.minlen_associate_energy_account_taxid2);
    }

    public static FieldErrorType validateSsn(String ssn) {
        return checkFixedLengthField(ssn, R.integer.minlen_associate_energy_account_ssn);
    }
}
