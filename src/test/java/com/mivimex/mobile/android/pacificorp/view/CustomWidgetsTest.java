/*
 * Checks the app's custom rows, buttons, typeface fields and pickers. Each widget is built
 * straight from a Robolectric attribute set, as XML inflation would build it, and its child views
 * are then read by id for text, drawable resource and visibility. The pickers open dialogs, which
 * the test takes from ShadowDialog.getLatestDialog. It runs the main looper after each choice so
 * that the posted selection and dismissal work finishes before anything is asserted.
 */
package com.mivimex.mobile.android.pacificorp.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.manager.NewsManager;
import com.mivimex.mobile.android.pacificorp.model.news.PacNewsItem;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceComboBox;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceCommon;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceCustomBox;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceEditText;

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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomWidgetsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // A new activity for each test keeps views and dialogs from one test out of the next.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static org.robolectric.android.AttributeSetBuilder attrs() {
        return Robolectric.buildAttributeSet();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static int image(View widget, int id) {
        // getCreatedFromResId reports the resource the drawable was loaded from, so icons can be
        // compared by resource id.
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int visibility(View widget, int id) {
        return widget.findViewById(id).getVisibility();
    }

    @Test
    public void rowsAndButtonsShowTheirAttributes() {
        DashboardButton dashboard = new DashboardButton(activity, attrs()
                .addAttribute(R.attr.title, "Pay my bill").addAttribute(R.attr.icon, "@drawable/tab_payments").build());
        assertEquals("Pay my bill", text(dashboard, R.id.dashboard_text));
        assertEquals(R.drawable.tab_payments, image(dashboard, R.id.dashboard_icon));
        // The dashboard button is clickable without any attribute asking for it.
        assertTrue(dashboard.isClickable());

        MainButton main = new MainButton(activity, attrs().addAttribute(R.attr.title, "Report an outage").build());
        assertEquals("Report an outage", text(main, R.id.title));
        // No icon attribute is given, so outages is MainButton's own default icon.
        assertEquals(R.drawable.outages, image(main, R.id.icon));
        // The button's first child takes its height from the main_button_height dimension.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.main_button_height),
                main.getChildAt(0).getLayoutParams().height);

        NewsRow news = new NewsRow(activity, attrs().addAttribute(R.attr.title, "Storm season")
                .addAttribute(R.attr.pubDate, "May 1").addAttribute(R.attr.chevronVisible, "true")
                .addAttribute(R.attr.dividerVisible, "false").build());
        assertEquals("Storm season", text(news, R.id.title));
        assertEquals("May 1", text(news, R.id.pub_date));
        assertEquals(View.VISIBLE, visibility(news, R.id.chevron));
        assertEquals(View.GONE, visibility(news, R.id.divider));

        AccountRow account = new AccountRow(activity, attrs().addAttribute(R.attr.accountNumber, "12345678-001 5")
                .addAttribute(R.attr.accountStatus, "closed").addAttribute(R.attr.titleVisible, "false")
                .addAttribute(R.attr.chevronVisible, "false").build());
        assertEquals("12345678-001 5", text(account, R.id.account_number));
        // The status text is shown in upper case over a red background.
        assertEquals("CLOSED", text(account, R.id.account_identifier));
        assertEquals(activity.getColor(R.color.pac_red),
                ((ColorDrawable) account.findViewById(R.id.account_identifier).getBackground()).getColor());
        assertEquals(View.GONE, visibility(account, R.id.title));
        assertEquals(View.GONE, visibility(account, R.id.chevron));
        // The divider attribute was not set, so the divider stays visible.
        assertEquals(View.VISIBLE, visibility(account, R.id.divider));

        IconTextRow row = new IconTextRow(activity, attrs().addAttribute(R.attr.text, "Call us")
                .addAttribute(R.attr.icon, "@drawable/tab_alerts").addAttribute(R.attr.useLargeIcon, "true").build());
        assertEquals("Call us", text(row, R.id.title));
        assertEquals(R.drawable.tab_alerts, image(row, R.id.large_icon));
        // With useLargeIcon the icon goes to large_icon and the normal icon view is hidden.
        assertEquals(View.VISIBLE, visibility(row, R.id.large_icon));
        assertEquals(View.GONE, visibility(row, R.id.icon));

        TitleBodyRow titleBody = new TitleBodyRow(activity, attrs().addAttribute(R.attr.title, "Text message")
                .addAttribute(R.attr.body, "Send a code to ***-1234").addAttribute(R.attr.upperDividerVisible, "false").build());
        assertEquals("Text message", text(titleBody, R.id.title));
        assertEquals("Send a code to ***-1234", text(titleBody, R.id.body));
        assertEquals(View.GONE, visibility(titleBody, R.id.divider_upper));
        // Only the upper divider was turned off; the lower one keeps its default visibility.
        assertEquals(View.VISIBLE, visibility(titleBody, R.id.divider_lower));

        ToggleRow toggle = new ToggleRow(activity, attrs().addAttribute(R.attr.title, "Paperless")
                .addAttribute(R.attr.checked, "true").build());
        assertEquals("Paperless", text(toggle, R.id.title));
        assertTrue(((android.widget.CheckBox) toggle.findViewById(R.id.checkbox)).isChecked());

        PacNewsItem item = new PacNewsItem();
        item.setTitle("Save in summer");
        item.setPubDate("Jun 2");
        // The list's adapter shows the news held in the NewsManager singleton, which is set here
        // before the view is built.
        NewsManager.getInstance().setNewsList(Arrays.asList(item));
        NewsListView list = new NewsListView(activity);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Save in summer", text(first, R.id.title));
        assertEquals("Jun 2", text(first, R.id.pub_date));
    }

    @Test
    public void typefaceWidgetsLoadTheirFontAndPick() {
        TypefaceEditText plain = new TypefaceEditText(activity, attrs().build());
        TypefaceEditText missing = new TypefaceEditText(activity, attrs().addAttribute(R.attr.typeface, "Missing.ttf").build());
        TypefaceEditText field = new TypefaceEditText(activity, attrs()
                .addAttribute(R.attr.typeface, "Regular.ttf").addAttribute(R.attr.minLength, "4").build());
        // Fonts come from TypefaceCommon by file name and are shared, so the field holds the very
        // same instance.
        assertSame(TypefaceCommon.getTypefaceByName(activity, "Regular.ttf"), field.getTypeface());
        assertNotEquals(plain.getTypeface(), field.getTypeface());
        // An unknown font file leaves the same typeface as no attribute at all.
        assertEquals(plain.getTypeface(), missing.getTypeface());
        plain.refreshFont(R.string.regular_text_font_name);
        // Refreshing from the string resource gives the plain field the same shared regular font.
        assertSame(field.getTypeface(), plain.getTypeface());
        assertEquals(4, (int) field.getMinLength());
        field.setText("abc");
        // Three characters are below minLength 4, so the error background shows; the fourth
        // character brings back the default.
        assertEquals(R.drawable.edittext_error, shadowOf(field.getBackground()).getCreatedFromResId());
        field.setText("abcd");
        assertEquals(R.drawable.edittext_default, shadowOf(field.getBackground()).getCreatedFromResId());

        // Both pickers add their chosen index to this list, so it ends with one entry from each.
        List<Integer> picked = new ArrayList<>();
        TypefaceComboBox combo = new TypefaceComboBox(activity, attrs().addAttribute(android.R.attr.text, "Choose one").build());
        combo.setItems(new CharSequence[]{"Personal", "Business"});
        combo.setOnItemSelectedListener(picked::add);
        assertEquals("Choose one", combo.getText().toString());
        combo.performClick();
        // The click opened this dialog; the shadow hands back the most recently shown one.
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = choices.getListView();
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        // Running the looper lets the work posted by the click finish before the text and dialog
        // state are read.
        shadowOf(getMainLooper()).idle();
        assertEquals("Business", combo.getText().toString());
        assertFalse(choices.isShowing());

        TypefaceCustomBox box = new TypefaceCustomBox(activity, attrs().build());
        // The items are given with initial index 0, so "Checking" is shown before any choice is
        // made.
        box.setItems(new TypefaceCustomBox.OptionItem[]{
                new TypefaceCustomBox.OptionItem("Checking", "...1234", "Bank"),
                new TypefaceCustomBox.OptionItem("Visa", "...9876", "Card")}, 0);
        box.setOnItemSelectedListener(picked::add);
        assertEquals("Checking", box.getText().toString());
        box.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView rows = sheet.findViewById(R.id.listView);
        assertEquals("Visa", text(rows.getAdapter().getView(1, null, rows), R.id.title));
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        shadowOf(getMainLooper()).idle();
        assertEquals("Visa", box.getText().toString());
        // Both pickers reported index 1, the second option.
        assertEquals(Arrays.asList(1, 1), picked);

        // The screen closes an open sheet when it stops.
        box.performClick();
        sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Dismissing the box closes its open sheet once the looper has run.
        box.dismiss();
        shadowOf(getMainLooper()).idle();
        assertFalse(sheet.isShowing());
    }
}
