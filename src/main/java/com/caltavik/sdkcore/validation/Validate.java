package com.caltavik.sdkcore.validation;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Validates the text of one field against its validators. The first validator that fails sets
 * its message as the field's error; when all pass the error is cleared.
 */
public class Validate extends AbstractValidate {
    private final TextView mSource;
    private final List<AbstractValidator> mValidators = new ArrayList<>();

    public Validate(TextView source) {
        mSource = source;
    }

    public void addValidator(AbstractValidator validator) {
        mValidators.add(validator);
    }

    @Override
    public TextView getSource() {
        return mSource;
    }

    @Override
    public boolean isValid() {
        String value = mSource.getText().toString();
        for (AbstractValidator validator : mValidators) {
            if (!validator.isValid(value)) {
                mSource.setError(validator.getMessage());
                return false;
            }
        }
        mSource.setError(null);
        return true;
    }
}
