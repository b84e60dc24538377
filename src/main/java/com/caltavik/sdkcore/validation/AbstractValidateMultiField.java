package com.caltavik.sdkcore.validation;

import android.content.Context;
import android.widget.TextView;

/**
 * Errors for both fields appear on the second view; Form links the first view to it.
 */
public abstract class AbstractValidateMultiField extends AbstractValidate{
    protected final int mErrorMessage;
    protected TextView mFirstField, mSecondField, mSourceView;
    protected Context mContext;

    /**
     * The second view passed in is used as the source of this validate (the view that shows the error).
     */
    public AbstractValidateMultiField(TextView firstView, TextView secondView, int errorMessage) {
        mFirstField = firstView;
        mSecondField = secondView;
        // getSource returns the second view, so errors from this validate land there.
        mSourceView = mSecondField;
        // secondView must not be null, since its context is read here.
        mContext = mSecondField.getContext();
        mErrorMessage = errorMessage;
    }

    /**
     * Although we have two fields in this validation, getSource returns only one of them,
     * the second field sent through the constructor. getSecondSource returns the other one,
     * the first field sent through the constructor.
     */
    @Override
    public TextView getSource() {
        return mSourceView;
    }

    public TextView getSecondSource(){
        // Returns the first constructor view, which Form uses as the key for re-checking the error
        // view.
        return mFirstField;
    }
}
