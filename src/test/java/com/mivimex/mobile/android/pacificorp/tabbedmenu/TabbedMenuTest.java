/*
 * Drives TabbedMenu inside a plain AppCompatActivity. Tab views are read from the menu's adapter,
 * and taps go through performItemClick. Each switch the listener reports is recorded as "OLD>NEW".
 * shownSelected requires the icon's selected state and the label's blue colour to agree before
 * returning either. tap runs the main looper forward 500 ms before each click so that the menu's
 * tap throttle lets it through.
 */
package com.mivimex.mobile.android.pacificorp.tabbedmenu;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivimex.mobile.android.pacificorp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.App;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabbedMenuTest {

    private static TabbedMenuItem tab(TabbedMenu menu, int position) {
        // Each call asks the adapter again, so the item returned reflects the menu's current
        // selection.
        return (TabbedMenuItem) menu.getAdapter().getView(position, null, menu);
    }

    private static boolean shownSelected(TabbedMenuItem item) {
        boolean icon = ((TabbedMenuIcon) item.findViewById(R.id.icon)).isIconSelected();
        int color = ((TextView) item.findViewById(R.id.text)).getCurrentTextColor();
        // Asserting inside the helper makes a mismatch between icon and text colour fail at once,
        // whatever the caller expects.
        assertEquals(icon, color == item.getContext().getColor(R.color.pac_blue));
        return icon;
    }

    private static void tap(TabbedMenu menu, int position) {
        // 500 ms of looper time clears the throttle window; the click at the untimed call below,
        // made without this wait, is refused.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        menu.performItemClick(tab(menu, position), position, position);
    }

    @Test
    public void tabsSwitchAndShowTheSelectedOne() {
        App.noTapThrottled();
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TabbedMenu menu = new TabbedMenu(activity);
        activity.setContentView(menu);
        List<String> switches = new ArrayList<>();
        menu.setOnTabSelectedListener((oldTab, newTab) -> switches.add(oldTab + ">" + newTab));

        // Positions 0 to 4 are HOME, PAYMENTS, OUTAGES, ALERTS and MORE, as the recorded switches
        // and the setSelectedItem check bear out.
        assertEquals(5, menu.getAdapter().getCount());
        assertEquals("Outages", tab(menu, 2).getText());
        assertEquals(TabType.OUTAGES, tab(menu, 2).getTabType());
        assertTrue(shownSelected(tab(menu, 0)));
        assertFalse(shownSelected(tab(menu, 2)));

        tap(menu, 2);
        tap(menu, 4);
        // A second tap within the throttle time is refused.
        menu.performItemClick(tab(menu, 1), 1, 1);
        // Only the two timed taps were reported; the third click came too soon after the second.
        assertEquals("[HOME>OUTAGES, OUTAGES>MORE]", switches.toString());
        assertTrue(shownSelected(tab(menu, 4)));
        assertFalse(shownSelected(tab(menu, 2)));
        assertFalse(shownSelected(tab(menu, 1)));

        // Selected from code, without telling the listener.
        menu.setSelectedItem(TabType.PAYMENTS);
        // PAYMENTS sits at position 1, and selecting it from code clears MORE's highlight.
        assertTrue(shownSelected(tab(menu, 1)));
        assertFalse(shownSelected(tab(menu, 4)));
        tap(menu, 3);
        // The old tab is PAYMENTS because setSelectedItem changed the selection even though it
        // never called the listener.
        assertEquals("PAYMENTS>ALERTS", switches.get(2));

        // The item is built from an attribute set the way XML inflation builds it, to check that
        // text, icon and selected are read from attributes.
        TabbedMenuItem fromXml = new TabbedMenuItem(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.icon, "@drawable/tab_more").addAttribute(R.attr.text, "More")
                .addAttribute(R.attr.selected, "true").build());
        assertEquals("More", fromXml.getText());
        assertTrue(shownSelected(fromXml));
        // The icon's drawable was loaded from the tab_more resource named in the attribute.
        assertEquals(R.drawable.tab_more, shadowOf(((TabbedMenuIcon) fromXml.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
    }
}
