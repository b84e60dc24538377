/*
 * Tests sdkcore form validation: Validate holds ordered rules for one field,
 * AbstractValidateMultiField checks several fields together, and Form runs them as a group. Each
 * field shows the message of its first failing rule, and that message is updated as the text
 * changes. In FOCUS_AND_STATE_CHANGE mode a field is also checked when it loses focus, and the
 * state listener hears when values leave and then return to the values saved by resetFormState. A
 * second test shows that the input dialog keeps itself open until every rule passes and only then
 * passes the text to its callback.
 */
package com.caltavik.sdkcore.validation;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.caltavik.sdkcore.R;
import com.caltavik.sdkcore.ui.ViewUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormJobsTest {

    /** A rule as an app writes one. */
    static AbstractValidator minLength(int length, String message) {
        // The message is handed to the base class, and isValid decides the rule.
        return new AbstractValidator(message) {
            @Override
            public boolean isValid(String value) {
                // The length is compared with >=, so minLength(6) accepts exactly six characters;
                // an empty string fails any minLength of 1 or more.
                return value.length() >= length;
            }
        };
    }

    /** Two fields checked together, as an app writes it: the confirmation must repeat the first. */
    static class SameText extends AbstractValidateMultiField {
        SameText(TextView first, TextView second) {
            // The string resource id is passed straight to the base constructor.
            super(first, second, R.string.app_name);
        }

        @Override
        public boolean isValid() {
            boolean same = mFirstField.getText().toString().equals(mSecondField.getText().toString());
            // The error is set on the confirmation field only and cleared as soon as the two texts
            // match.
            mSecondField.setError(same ? null : "Passwords differ");
            return same;
        }
    }

    private Activity activity;
    private LinearLayout screen;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        screen = new LinearLayout(activity);
        activity.setContentView(screen);
    }

    /**
     * Each field is added to the shown layout with its own id.
     */
    private EditText field(int id) {
        EditText field = new EditText(activity);
        field.setId(id);
        screen.addView(field);
        return field;
    }

    @Test
    public void formShowsEachFieldsFirstErrorAndClearsItOnEdit() {
        EditText user = field(1);
        EditText password = field(2);
        EditText confirm = field(3);
        EditText hidden = field(4);
        // Hidden so the test can check that a GONE field gets no error even though its rule fails.
        hidden.setVisibility(View.GONE);

        // Rule order matters: an empty ID fails both rules, but only the first message,
        // "required", is shown.
        Validate userCheck = new Validate(user);
        userCheck.addValidator(minLength(1, "User ID is required"));
        userCheck.addValidator(minLength(6, "User ID is too short"));
        Validate passwordCheck = new Validate(password);
        passwordCheck.addValidator(minLength(8, "Password is too short"));
        Validate hiddenCheck = new Validate(hidden);
        hiddenCheck.addValidator(minLength(1, "never shown"));

        List<String> states = new ArrayList<>();
        Form form = new Form(Arrays.asList(userCheck, passwordCheck, new SameText(password, confirm), hiddenCheck),
                Form.FormType.FOCUS_AND_STATE_CHANGE, new Form.FormStateChangeListener() {
            @Override
            public void onFormStateChanged() {
                states.add("changed");
            }

            @Override
            public void onFormStateReset() {
                states.add("reset");
            }
        });

        password.setText("secret");
        confirm.setText("secreT");
        // Trace: user "" fails length 1, password "secret" has 6 characters and fails 8, and
        // "secret" against "secreT" differs. The hidden field stays without an error.
        assertFalse(form.validate());
        assertEquals("User ID is required", user.getError().toString());
        assertEquals("Password is too short", password.getError().toString());
        // The form's current error is expected to be the pair check's message.
        assertEquals("Passwords differ", form.getCurrentError().toString());
        assertNull(hidden.getError());

        // "jd" passes length 1 and fails length 6, so the second message replaces the first while
        // typing.
        user.setText("jd");
        assertEquals("User ID is too short", user.getError().toString());
        user.setText("jdoe42");
        assertNull(user.getError());
        // Editing the first field re-runs the pair check, which clears the confirmation's error.
        password.setText("secreT");
        assertNull(confirm.getError());
        password.setText("secreT12");
        confirm.setText("secreT12");
        assertTrue(form.validate());
        assertNull(form.getCurrentError());
        // Password and confirmation both hold "secreT12" at this point.
        assertEquals("secreT12", form.getFormItemValue(2));

        // Leaving a field checks it on its own.
        user.setText("");
        // Calls the listener directly, as losing focus would.
        user.getOnFocusChangeListener().onFocusChange(user, false);
        assertEquals("User ID is required", user.getError().toString());
        form.closeAllErrors();
        assertNull(user.getError());

        // The state listener hears the first change and the return to the start values.
        form.resetFormState();
        states.clear();
        user.setText("x");
        password.setText("changed!");
        user.setText("");
        password.setText("secreT12");
        // The first edit is reported once as "changed". The values only match the start again
        // after the last edit, which produces a single "reset".
        assertEquals(Arrays.asList("changed", "reset"), states);
    }

    @Test
    public void inputDialogReturnsOnlyValidInput() {
        List<String> entered = new ArrayList<>();
        // The rules, input type, OK callback and cancel callback are all passed in the call, and
        // the dialog is shown at once.
        ViewUtil.createInputValidationDialog(activity, "Nickname", "Name this account",
                Arrays.asList(minLength(3, "At least 3 letters")), InputType.TYPE_CLASS_TEXT,
                entered::add, () -> entered.add("cancelled"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText input = dialog.findViewById(R.id.input);
        assertEquals(View.VISIBLE, input.getVisibility());
        assertEquals("Name this account", ((TextView) dialog.findViewById(R.id.message)).getText().toString());

        input.setText("ab");
        // The positive button runs the rules; a failure keeps the dialog open and calls no
        // callback.
        dialog.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals("At least 3 letters", input.getError().toString());
        assertTrue(entered.isEmpty());

        input.setText("abc");
        // Editing the text re-checks the input and clears the error before any button is pressed.
        assertNull(input.getError());
        dialog.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("abc"), entered);
        // Valid input is passed to the callback once, and the dialog then closes.
        assertFalse(dialog.isShowing());
    }
}
