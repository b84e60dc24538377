package com.caltavik.sdkcore.validation;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class handling addition of validates and views to be validated by one.
 * If form state listener specified it will also listen to views states change i.e check changes,
 * text changes, ...
 *
 * Variables
 * @var formState to save instance of FormState that keep track of the states of the
 *     fields in the form then if the equal to the last saved state user the listener to tell the developer
 *     that the reset button should be disabled again.
 * @var mValidates List of validate that are included in the form.
 * @var linkedTextViews List of textViews that are linked to other views. i.e if one of them was the source
 *      for a multi-filed validation and the user changed one of them, then the other should get its error
 *      reset if valid, there for the views that are linked must be included in this list.
 * @var type The type is the form type see Form.FormType
 *
 * Methods
 * @method addFieldValidates(List<AbstractValidate> list) For adding list of validates after setting the form type
 *         the form will call setInitialValueFromValidate(validate)
 * @method addFieldValidate(AbstractValidate validate) For adding one single validate after setting the form type
 *         the form will call setInitialValueFromValidate(validate)
 * @method setInitialValueFromValidate(AbstractValidate validate) will ignore any view added that is already
 *      in the itemValues list.
 *      If the form has focus change it will add focus changed listener to the validate source.
 *
 *      > adds view states to itemValues map.
 *
 *      It will call setInitialValue(view) with the view that is set in the validate for
 *      both fields if multi-field was passed.
 *      Then it will call addValueChangeListener(view) that will add listener to text change or check change
 *      depending on the field instance.
 * @method replaceFieldValidate(AbstractValidate oldValidate, AbstractValidate newValidate) will clear the error
 *      of the old validate source then call setInitialValueFromValidate for the new validate.
 * @method removeFieldValidate(AbstractValidate validate)
 * @method validate() will run through the list of validates and request focus for every failure.
 * @method linkedTextViews will keep track of the dependencies between form views,
 *      and like multi-filed views, if one changed like first field then we have to validate the
 *      second, and if no error then remove currently active error if there is, i.e if user was fixing
 *      the error.
 * @method closeError(TextView view) makes sure that the error in this view gets closed (resets the error to
 *      null).
 */
public class Form {
    private FormState formState;
    private List<AbstractValidate> mValidates = new ArrayList<>();
    /**
     * Error text of the last failing TextView from the latest validate() run, or null when none
     * failed.
     */
    private CharSequence currentError;
    /**
     * Used for keeping track of multi-field validates,
     * if one is changed then the other is validated
     * The Map key should be used as the first field in the multi field validate
     */
    private Map<TextView, List<TextView>> linkedTextViews;
    private FormType type;
    /**
     * Used for keeping track of the value/states of each field in the form
     * key is the fieldId and the value is represented by String to be able to
     * use a single hashMap for different types of views i.e (TextView, CheckBox, RadioButton, Switch, ...)
     */
    private Map<Integer,String> itemValues;

    /**
     * The listener is the FormState listener which tells the developers if the form has something
     *  changed which allow him to enable the reset button, till the originated value back then it will fire
     *   it again to tell the developer to disable the reset button.
     *
     * The itemValues used while adding initial values from its views. (used mainly in the FormState).
     */
    public Form(List<AbstractValidate> validates, FormType type, FormStateChangeListener listener) {
        // type must be set before hasStateChange is consulted, and itemValues must exist before
        // any view is registered.
        this.type = type;
        itemValues = new HashMap<>();

        // formState exists only for STATE_CHANGE and FOCUS_AND_STATE_CHANGE, and it must be
        // created before addFieldValidates records initial states.
        if (hasStateChange())
            this.formState = new FormState(listener);
        addFieldValidates(validates);
    }

    /**
     * Returns null for an id never registered with the form.
     */
    public String getFormItemValue(int id){
        return itemValues.get(id);
    }

    public boolean hasFocusChange(){
        return type == FormType.FOCUS_CHANGE || type == FormType.FOCUS_AND_STATE_CHANGE;
    }

    public boolean hasStateChange(){
        return type == FormType.STATE_CHANGE || type == FormType.FOCUS_AND_STATE_CHANGE;
    }

    /**
     * Iterating though validates and including them for validation
     * Also request adding initial values
     */
    public void addFieldValidates(List<AbstractValidate> validates){
        for (AbstractValidate validate : validates)
            addFieldValidate(validate);

        // Each addFieldValidate already registered its views. This pass adds nothing for them,
        // because setInitialValue skips known ids and focus listeners are only set when none
        // exists.
        setInitialValueFromValidates(validates);
    }

    /**
     * Show errors when focus change
     */
    private void addFocusChangeListener(AbstractValidate validate){
        // An existing focus listener is left in place, so registering a view twice adds nothing.
        if(validate.getSource() instanceof TextView && validate.getSource().getOnFocusChangeListener() == null)
            validate.getSource().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // On focus loss, runs this view's validates in list order and stops at the
                    // first failure, so earlier validates take precedence.
                    if (!b)
                        // validating the validates of this view until the first failure
                        for(AbstractValidate validate: mValidates){
                            if (validate.getSource() == view && !validate.isValid())
                                break;
                        }
                }
            });
    }

    private void removeFocusChangeListener(AbstractValidate validate){
        if(validate.getSource() instanceof TextView && validate.getSource().getOnFocusChangeListener() != null)
            validate.getSource().setOnFocusChangeListener(null);
    }

    private void addFocusChangeListeners(List<AbstractValidate> validates){
        for(AbstractValidate validate : validates)
            addFocusChangeListener(validate);
    }

    /**
     * Setting the listeners for the field when added if there is lister for the form
     * then it will save the initial state for the view based on what form type is set.
     *
     * It will ignore any view added that is already in the itemValues list
     * and set lister to the added views in this validate, if its a multi
     * field then it will make sure that it will call setInitialValue(view)
     * for each view specified in the list.
     */
    private void setInitialValueFromValidate(AbstractValidate validate){
        if (hasFocusChange())
            addFocusChangeListener(validate);

        setInitialValue(validate.getSource());

        // Both views of a multi-field validate are registered, so changes in either are tracked.
        if (validate instanceof AbstractValidateMultiField)
            setInitialValue(((AbstractValidateMultiField)validate).getSecondSource());
    }

    /**
     * updates the initialValues if only the value isn't exist in the for the specified input.
     * Or it will just ignore it.
     */
    private void setInitialValueFromValidates(List<AbstractValidate> validates){
        if (hasFocusChange())
            addFocusChangeListeners(validates);

        for(AbstractValidate validate : validates){
            setInitialValue(validate.getSource());

            if (validate instanceof AbstractValidateMultiField)
                setInitialValue(((AbstractValidateMultiField)validate).getSecondSource());
        }
    }

    /**
     * Setting initial value from views validate should about InputFields,
     * so what if there views that are in the form without having validates, should
     * change the form state, well this method can be called once for all those views
     */
    public void setInitialValues(List<View> views){
        if(views != null)
            for(View view: views)
                setInitialValue(view);
    }

    /**
     * updates the initialValues if only the value isn't exist in the for the specified input.
     * Or it will just ignore it.
     */
    public void setInitialValue(View view){
        // Keyed by view id. Views sharing an id, including views without one, are registered once
        // and only the first gets a change listener. This also keeps listeners from being attached
        // twice.
        if (!itemValues.containsKey(view.getId())){
            setCurrentItemValue(view);

            if (hasStateChange())
                formState.addState(view);

            addValueChangeListener(view);
        }
        else if (hasStateChange() && !formState.initialStates.containsKey(view.getId()))
            formState.addState(view);
    }

    /**
     * to add set the view value according to its type.
     */
    private void setCurrentItemValue(View view){
        // CompoundButton is a TextView subclass, so it must be tested first; otherwise its label
        // text would be stored instead of its checked state.
        if (view instanceof CompoundButton)
            itemValues.put(view.getId(), String.valueOf(((CompoundButton)view).isChecked()));
        else if (view instanceof Switch)
            itemValues.put(view.getId(), String.valueOf(((Switch)view).isChecked()));
        else if (view instanceof TextView)
            itemValues.put(view.getId(), ((TextView)view).getText().toString());
    }

    /**
     * Setting the field listener to change its value based on its type
     * This method is used as wrapper for form validate i.e won't add new functionality but
     * make sure that we need the value change listener and update our views value every time
     * its updated.
     */
    private void addValueChangeListener(View view){
        // setOnCheckedChangeListener replaces any listener the view had, while text listeners are
        // added alongside existing ones.
        if (view instanceof CompoundButton)
            ((CompoundButton)view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The new state is compared with initialStates before itemValues is updated.
                    if(hasStateChange())
                        formState.handlePossibleStateChange(compoundButton.getId(), String.valueOf(b));

                    // Toggling clears the button's error without re-validating it.
                    compoundButton.setError(null);
                    itemValues.put(compoundButton.getId(), String.valueOf(b));
                }
            });

        else if (view instanceof Switch)
            ((Switch)view).setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(Switch aSwitch, boolean b) {
                    if(hasStateChange())
                        formState.handlePossibleStateChange(aSwitch.getId(), String.valueOf(b));

                    itemValues.put(aSwitch.getId(), String.valueOf(b));
                }
            });

        else if (view instanceof TextView){
            TextView textView = (TextView) view;
            textView.addTextChangedListener(new ValidateTextChangeListener(textView));
        }
    }

    /**
     * On disable reset button
     */
    public void resetFormState(){
        // Only for STATE_CHANGE or FOCUS_AND_STATE_CHANGE forms; formState is null otherwise.
        formState.resetForm();
    }
    
    public void addFieldValidate(AbstractValidate validate){
        // Duplicates by equals are ignored, so a validate is never linked or registered twice.
        if (!mValidates.contains(validate)){
            mValidates.add(validate);
            addLinkedTextViews(validate);
            setInitialValueFromValidate(validate);
        }
    }

    /**
     * Maps getSecondSource (the first constructor view) to the error views that depend on it. For
     * example, a validate built with (password, confirm) gives password -> [confirm], so typing in
     * password re-checks confirm's error.
     */
    private void addLinkedTextViews(AbstractValidate validate) {
        if(validate instanceof AbstractValidateMultiField){
            if (linkedTextViews == null)
                linkedTextViews = new HashMap<>();

            TextView firstTextView = (TextView) validate.getSource();
            TextView secondField = ((AbstractValidateMultiField)validate).getSecondSource();
            // Several validates may share a key; each error view is listed once.
            if (!linkedTextViews.containsKey(secondField))
                linkedTextViews.put(secondField, new ArrayList<TextView>());
            if (!linkedTextViews.get(secondField).contains(firstTextView))
                linkedTextViews.get(secondField).add(firstTextView);
        }
    }

    /**
     * On changing field format i.e changing the source that should show the error rather than the one that
     *  was added
     */
    public void replaceFieldValidate(AbstractValidate oldValidate, AbstractValidate newValidate){
        // indexOf uses equals; an unknown oldValidate is ignored.
        int index = mValidates.indexOf(oldValidate);
        if(index != -1){
            // The old source's error is cleared before the swap, since the new validate may show
            // errors on a different view.
            if (oldValidate.getSource() instanceof TextView)
                ((TextView)oldValidate.getSource()).setError(null);

            mValidates.set(index, newValidate);
            addLinkedTextViews(newValidate);
            // Views already registered keep their recorded values and listeners; only new views
            // are added.
            setInitialValueFromValidate(newValidate);
        }
    }
    
    public boolean removeFieldValidate(AbstractValidate validate){
        // An empty list returns false without touching form state.
        if (mValidates == null || mValidates.isEmpty())
            return false;

        View source = validate.getSource();
        boolean sourceShared = false;
        boolean viewShared = false;
        for (AbstractValidate other : mValidates) {
            if (other.equals(validate))
                continue;
            if (other.getSource() == source)
                sourceShared = true;
            if (other instanceof AbstractValidateMultiField
                    && ((AbstractValidateMultiField) other).getSecondSource() == source)
                viewShared = true;
        }

        if(hasStateChange() && !sourceShared && !viewShared)
            formState.removeState(source.getId());

        if (!sourceShared)
            removeFocusChangeListener(validate);
        return mValidates.remove(validate);
    }


    public boolean validate(){
        boolean isValidated = true;
        boolean errorFound = false;
        // Every validate runs with no early exit. For example, failures on views 2 and 5 request
        // focus on 2 then 5, so focus and currentError end on view 5.
        for (AbstractValidate validate : mValidates){
            View view = validate.getSource();
            boolean validated = true;
            // Hidden views (INVISIBLE or GONE) count as valid.
            if (view.getVisibility() == View.VISIBLE)
                validated = validate.isValid();

            isValidated = isValidated && validated;

            if(!validated){
                view.requestFocus();

                if(view instanceof TextView) {
                    setCurrentError(((TextView) view).getError());
                    errorFound = true;
                }
            }
        }

        // Clears the error from an earlier run when this run found no failing TextView.
        if (!errorFound)
            setCurrentError(null);

        return isValidated;
    }

    public CharSequence getCurrentError() {
        return currentError;
    }

    public void setCurrentError(CharSequence currentError) {
        this.currentError = currentError;
    }

    /**
     * to close single error text view and reset it completely
     * so the errors don't come back to be shown.
     */
    public void closeError(TextView etField) {
        etField.setError(null);
    }

    public void closeAllErrors(){
        for(AbstractValidate validate: mValidates){
            // Only these two types are cast to TextView here.
            if(validate instanceof Validate || validate instanceof AbstractValidateMultiField)
                ((TextView)validate.getSource()).setError(null);
        }
    }

    /**
     * Form State to track the states of the views and it is used as following
     * initialStates is a hashMap containing key value pairs (fieldId(The view ID), initial state as String)
     * statesChangedList is a list of integers which refer the fields IDs that represent changed updates lately
     *
     * addState will be called once setInitialValue is called for a new view and it will enter the field current state
     * FormState methods
     * @method addState(View view) will add the current state of the view into the form
     * @method resetForm() takes the current values of all fields as the new initial states
     *         and clears the changed states.
     * @method removeState(int key) to remove the field ID @key from the HashMap
     */
    private class FormState{
        private FormStateChangeListener listener;
        private Map<Integer,String> initialStates = new HashMap<>();
        private List<Integer> statesChangedList = new ArrayList<>();

        public FormState(FormStateChangeListener listener) {
            this.listener = listener;
        }

        /**
         * adding state to initialStates in case it is a compound button or switch
         * then put its checked state, else it is a textView so get the text (Value)
         */
        public void addState(View view){
            if (view instanceof CompoundButton)
                initialStates.put(view.getId(), String.valueOf(((CompoundButton)view).isChecked()));
            else if (view instanceof Switch)
                initialStates.put(view.getId(), String.valueOf(((Switch)view).isChecked()));
            else if (view instanceof TextView)
                initialStates.put(view.getId(), ((TextView) view).getText().toString());
        }

        /**
         * on reset button clicked then we assume that everything updated has been recovered to its old
         * state before the Form state changes again, therefore we should set the initialStates to the
         * itemValues (Current State), and clear the stateChangedList
         */
        public void resetForm(){
            // The map is copied so that later itemValues updates don't move the new baseline.
            initialStates = new HashMap<>(itemValues);
            statesChangedList = new ArrayList<>();
        }

        /**
         * remove key from initialStates and its key from the statesChangedList
         * in case the view has been removed from the form, then this view current value should be dropped
         */
        public void removeState(int key){
            initialStates.remove(key);
            // The cast selects List.remove(Object); an int would remove by index.
            statesChangedList.remove((Integer)key);
        }

        /**
         * Handle the state changing events from views,
         * notifying the listener when the first field changes from its initial state
         * and when all changed fields are back to their initial states.
         */
        private void handlePossibleStateChange(int currentViewId, String state) {
            // Views without an initial state, whether never added under a state-change form or
            // removed, are ignored.
            String currentState = initialStates.get(currentViewId);
            if (currentState != null){
                if (!currentState.equals(state)){
                    // onFormStateChanged fires only when the first view departs from its initial
                    // state. For example: A changes (fires), B changes (no call), A reverts (no
                    // call), B reverts (onFormStateReset).
                    if (statesChangedList.isEmpty())
                        listener.onFormStateChanged();

                    if (!statesChangedList.contains(currentViewId))
                        statesChangedList.add(currentViewId);
                }
                else {
                    // The cast selects List.remove(Object), not removal by index.
                    statesChangedList.remove((Integer)currentViewId);
                    // This fires whenever the list is empty after a matching value, even if it was
                    // already empty.
                    if (statesChangedList.isEmpty())
                        listener.onFormStateReset();
                }
            }
        }
    }

    public interface FormStateChangeListener{

        void onFormStateChanged();

        void onFormStateReset();
    }

    /**
     * NONE still tracks values; FOCUS variants validate on focus loss, and STATE variants report
     * changes to the listener.
     */
    public enum FormType {NONE, FOCUS_CHANGE, STATE_CHANGE, FOCUS_AND_STATE_CHANGE}

    /**
     * Per text view: updates form state, clears its own and linked errors once they pass again,
     * then records the new text.
     */
    private class ValidateTextChangeListener implements TextWatcher {
        private TextView textView;

        public ValidateTextChangeListener(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Compared with the new text before itemValues is updated at the end.
            if(hasStateChange())
                formState.handlePossibleStateChange(textView.getId(), String.valueOf(charSequence));

            // Re-checks the edited view first, then the views linked to it.
            validateTextView();
            validateLinkedViews();

            itemValues.put(textView.getId(), textView.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {}

        /**
         * in case we have a multi-field view we should validate each time as well if there was a change
         * and remove any error thats still there if these to views points towards some empty field
         */
        private void validateLinkedViews() {
            if (linkedTextViews != null && linkedTextViews.containsKey(textView)){
                // The loop variable shadows the field; this.textView is the edited view and the
                // loop walks its linked error views.
                for (TextView textView : linkedTextViews.get(this.textView))
                    if(textView.getError() != null){
                        Boolean isValid = true;
                        for (AbstractValidate validate : mValidates) {
                            if (validate.getSource() == textView)
                                if (!validate.isValid()) {
                                    isValid = false;
                                    break;
                                }
                        }

                        if(isValid)
                            textView.setError(null);
                    }
            }
        }

        private void validateTextView() {
            // Only a view that already shows an error is re-checked, so typing can clear a fixed
            // error while this method itself only ever clears errors.
            if(textView.getError() == null)
                return;

            AbstractValidate validate;
            Boolean isValid = true;
            for (int i = 0; i < mValidates.size(); i++) {
                validate = mValidates.get(i);
                if (validate.getSource() == textView)
                    if (!validate.isValid()) {
                        isValid = false;
                        break;
                    }
            }
            if(isValid && textView.getError() != null)
                textView.setError(null);
        }
    }

}
