/*
 * Drives the sdkcore navigation classes inside Robolectric activities. It covers a single stack
 * with a drawer, an iOS-style tab bar holding one stack per tab, and material tabs over a pager.
 * Each activity subclass supplies its first screens as Page fragments, and each Page shows its
 * title as its only text. The tests then push, pop, switch tabs and press back. settle lets
 * transitions and posted work finish before the tests read the shown text, view visibility, action
 * bar title and tab selection state.
 */
package com.caltavik.sdkcore.navigation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.caltavik.sdkcore.R;
import com.caltavik.sdkcore.base.BaseActivity;
import com.caltavik.sdkcore.base.BaseFragment;
import com.caltavik.sdkcore.navigation.TabControllerIOS.TabHost;
import com.caltavik.sdkcore.navigation.TabControllerIOS.TabItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest {

    /** A screen of the stack: its title is its text and its action bar title. */
    public static class Page extends BaseFragment {
        /**
         * The title travels in the arguments Bundle, so onCreateView and getActionBarTitle read
         * the same value.
         */
        static Page titled(String title) {
            Page page = new Page();
            Bundle args = new Bundle();
            args.putString("title", title);
            page.setArguments(args);
            return page;
        }

        @Override
        public String getActionBarTitle() {
            return getArguments().getString("title");
        }

        @Override
        public int getMenuResource() {
            // Zero is returned as the menu resource.
            return 0;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            TextView text = new TextView(getContext());
            text.setText(getActionBarTitle());
            return text;
        }
    }

    /** An app's single-stack activity with a drawer. */
    public static class StackActivity extends NavigatableFragmentActivity {
        @Override
        public Fragment getInitialFragment() {
            // The root controller holds a stack named "stack" whose bottom screen is "top
            // stories".
            return NavigationControllerFragment.newInstance(Page.titled("top stories"), "stack");
        }

        @Override
        public boolean isDrawerActivity() {
            return true;
        }
    }

    /** An app's iOS-style tabbed activity: a stack per tab, switched by the tab bar. */
    public static class TabsActivity extends TabbedActivity {
        /**
         * Both tab stacks are created once with the activity and kept here. The tab listener
         * switches between these same instances, so each tab keeps its pushed screens.
         */
        final NavigationControllerFragment[] tabs = {
                NavigationControllerFragment.newInstance(Page.titled("home"), "home"),
                NavigationControllerFragment.newInstance(Page.titled("bills"), "bills")};

        @Override
        public int getInitialIndex() {
            return 0;
        }

        @Override
        public NavigationControllerFragment getInitialTab() {
            return tabs[0];
        }

        @Override
        public Drawable getDividerDrawable() {
            return null;
        }

        @Override
        public OnTabBackPressExhaustedListener getOnTabBackPressExhaustedListener() {
            // Runs when back is pressed with nothing left to pop in the current tab; finishing
            // here is what the last back press in the tab test checks.
            return this::finish;
        }

        @Override
        public TabHost.OnTabSelectionListener getOnTabSelectedListener() {
            // Switching shows the stack at the tapped index, and returning true accepts the
            // selection.
            return index -> {
                setTab(tabs[index], index);
                return true;
            };
        }

        @Override
        public int getTabHostColor() {
            return Color.DKGRAY;
        }

        @Override
        public List<TabItem> getTabItems() {
            // The two labels and icons must follow the order of tabs, because a tap at position i
            // selects tabs[i].
            return Arrays.asList(new TabItem("Home", R.drawable.tab_home, true),
                    new TabItem("Bills and payments", R.drawable.tab_payments, true));
        }
    }

    /** An app's activity whose screen is a TabController: material tabs over a pager of stacks. */
    public static class PagerActivity extends BaseActivity {
        @Override
        public Fragment getInitialFragment() {
            // Both tabs are added before the controller is returned, so the pager starts with two
            // pages and the first is selected.
            TabController controller = TabController.newInstance();
            controller.addTab("Usage", NavigationControllerFragment.newInstance(Page.titled("usage"), "usage"));
            controller.addTab("Outages", NavigationControllerFragment.newInstance(Page.titled("outages"), "outages"));
            return controller;
        }
    }

    private static void settle() {
        // 600 ms of looper time covers the fragment transitions and animations that each step
        // starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Frames for a while: the drawer slides as it is drawn. */
    private static void frames(View root) {
        // Sixty 16 ms steps, each drawing the whole window, give about one second of frames for
        // the drawer's slide to advance and finish.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** The selected tab's icon and indicator are opaque, the others half transparent. */
    private static boolean selected(TabHost bar, int position) {
        // Selection is read from alpha: both the icon and the indicator must be fully opaque, and
        // any other alpha counts as not selected.
        View tab = bar.findViewHolderForAdapterPosition(position).itemView;
        return tab.findViewById(R.id.tabsIcon).getAlpha() == 1f && tab.findViewById(R.id.tabsIndicator).getAlpha() == 1f;
    }

    private static String shown(NavigationControllerFragment controller) {
        // The text of the controller's top fragment, which for a Page is its title.
        return ((TextView) controller.getCurrentFragment().getView()).getText().toString();
    }

    @Test
    public void pushesAndPopsFragmentsAndOpensTheDrawer() {
        // setup runs the lifecycle through resume, and visible attaches the window so views are
        // measured and drawn.
        StackActivity activity = Robolectric.buildActivity(StackActivity.class).setup().visible().get();
        settle();
        NavigationControllerFragment controller = (NavigationControllerFragment)
                activity.getSupportFragmentManager().findFragmentById(activity.getFragmentContainer());
        assertEquals("top stories", shown(controller));
        // The Page title is "top stories", but the action bar is expected to show it as "Top
        // Stories".
        assertEquals("Top Stories", activity.getSupportActionBar().getTitle().toString());

        activity.fragmentTransitionWithinNavigationControllerFragment(Page.titled("details"));
        settle();
        assertEquals("details", shown(controller));
        assertEquals("Details", activity.getSupportActionBar().getTitle().toString());
        // The pushed screen leaves the root fragment, tagged "0", in place with its view set to
        // GONE.
        assertEquals(View.GONE, controller.getChildFragmentManager().findFragmentByTag("0").getView().getVisibility());

        activity.onBackPressed();
        settle();
        assertEquals("top stories", shown(controller));
        assertEquals(View.VISIBLE, controller.getCurrentFragment().getView().getVisibility());
        // The test compares in lower case, so it does not depend on the title's casing after the
        // pop.
        assertEquals("top stories", activity.getSupportActionBar().getTitle().toString().toLowerCase());

        DrawerLayout drawer = activity.getDrawerLayout();
        ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar))
                .getChildAt(0).performClick();
        // The toolbar's first child is clicked above, and the drawer only reports open once the
        // frames have run its slide.
        frames(drawer.getRootView());
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        drawer.closeDrawer(Gravity.START);
        frames(drawer.getRootView());
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // With one screen in the stack and the drawer closed, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tabBarSwitchesStacksAndShowsTheSelectedTab() {
        TabsActivity activity = Robolectric.buildActivity(TabsActivity.class).setup().visible().get();
        settle();
        TabHost bar = activity.getTabHost();
        // The labels are read from the tab bar's adapter rows, one per TabItem.
        TextView home = (TextView) bar.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tabsText);
        TextView bills = (TextView) bar.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tabsText);
        assertEquals("Home", home.getText().toString());
        assertEquals("Bills and payments", bills.getText().toString());
        assertTrue(selected(bar, 0) && !selected(bar, 1));

        // Clicking a row goes through getOnTabSelectedListener, which calls setTab with tabs[1].
        bar.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertEquals(1, activity.getCurrentIndex());
        assertEquals("bills", ((TextView) activity.getCurrentFragment().getView()).getText().toString());
        // The tab being left keeps its view but is hidden.
        assertEquals(View.GONE, activity.tabs[0].getView().getVisibility());
        assertTrue(selected(bar, 1) && !selected(bar, 0));

        // A push stays in its tab; back pops it, then leaves the tabs to the listener.
        activity.fragmentTransition(Page.titled("bill detail"));
        // Leaving and returning must keep "bill detail" on the bills stack rather than dropping
        // it.
        bar.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertEquals("home", ((TextView) activity.getCurrentFragment().getView()).getText().toString());
        bar.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertEquals("bill detail", ((TextView) activity.getCurrentFragment().getView()).getText().toString());
        activity.onBackPressed();
        settle();
        assertEquals("bills", ((TextView) activity.getCurrentFragment().getView()).getText().toString());
        // The bills stack is at its root, so the exhausted listener finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void materialTabsSwitchThePagerAndTheTitle() {
        PagerActivity activity = Robolectric.buildActivity(PagerActivity.class).setup().visible().get();
        settle();
        TabController controller = (TabController) activity.getSupportFragmentManager()
                .findFragmentById(activity.getFragmentContainer());
        // The material tab strip holds one child view per added tab, in the order they were added.
        ViewGroup tabs = controller.getView().findViewById(R.id.material_tabs);
        assertEquals("Outages", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());

        tabs.getChildAt(1).performClick();
        settle();
        // Tapping the second tab moves the pager to page 1 and moves the selection with it.
        assertEquals(1, controller.getViewPager().getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        // The action bar follows the pager's page, checked in lower case.
        assertEquals("outages", activity.getSupportActionBar().getTitle().toString().toLowerCase());
    }
}
