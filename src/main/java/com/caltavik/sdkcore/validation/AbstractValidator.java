package com.caltavik.sdkcore.validation;

/**
 * One rule on a text value, with the message shown when the value breaks it. Validate applies its
 * validators in the order they were added.
 */
public abstract class AbstractValidator {
    protected String mErrorMessage;

    public AbstractValidator(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public abstract boolean isValid(String value);

    public String getMessage() {
        return mErrorMessage;
    }
}
