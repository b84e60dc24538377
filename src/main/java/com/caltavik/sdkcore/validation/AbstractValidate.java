package com.caltavik.sdkcore.validation;

import android.view.View;

/**
 * One check of a form: the view it reads (and shows an error on) and whether it passes.
 */
public abstract class AbstractValidate {

    /**
     * The view that is validated and shows the error.
     */
    public abstract View getSource();

    /**
     * Runs the check; a failing check sets its error on the source.
     */
    public abstract boolean isValid();
}
