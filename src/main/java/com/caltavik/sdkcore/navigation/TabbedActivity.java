/*
 * Runs a bottom tab bar over a set of NavigationControllerFragments, one per tab, added to the
 * activity's fragment container and told apart by their unique names. currentTab and currentIndex
 * name the visible tab and its bar position. Both are saved along with the initial ones, and the
 * navigation calls look up the current tab by name and forward to it. Switching tabs either shows
 * an existing tab and hides the current one, or adds a new tab to the activity back stack. The tab
 * bar is hidden while the soft keyboard takes up part of the screen.
 */
package com.caltavik.sdkcore.navigation;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.caltavik.sdkcore.R;
import com.caltavik.sdkcore.base.BaseActivity;
import com.caltavik.sdkcore.navigation.TabControllerIOS.TabHost;
import com.caltavik.sdkcore.navigation.TabControllerIOS.TabItem;
import com.caltavik.sdkcore.ui.ViewUtil;

import java.util.List;

public abstract class TabbedActivity extends BaseActivity
{


  /**
   * Called when the current tab has nothing left to pop, in place of the default activity back
   * behavior.
   */
  public interface OnTabBackPressExhaustedListener
  {
    public void onTabBackPressExhausted();
  }

  private String currentTab;
  private int currentIndex;

  private String initialTab;
  private int initialIndex;

  private final String CURRENT_TAB_PARAM = "current";
  private final String CURRENT_TAB_INDEX = "current index";
  private final String INITIAL_TAB_PARAM = "initial";
  private final String INITIAL_TAB_INDEX = "initial index";

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putString(CURRENT_TAB_PARAM, currentTab);
    outState.putInt(CURRENT_TAB_INDEX, currentIndex);

    outState.putString(INITIAL_TAB_PARAM, initialTab);
    outState.putInt(INITIAL_TAB_INDEX, initialIndex);


  }

  public abstract int getInitialIndex();

  public abstract NavigationControllerFragment getInitialTab();

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // On recreation the tab names and indices come back from the bundle; on a first start, both
    // current and initial refer to the tab from getInitialTab, through getInitialFragment.
    if (savedInstanceState != null)
    {
      currentTab = savedInstanceState.getString(CURRENT_TAB_PARAM);
      currentIndex = savedInstanceState.getInt(CURRENT_TAB_INDEX);

      initialTab = savedInstanceState.getString(INITIAL_TAB_PARAM);
      initialIndex = savedInstanceState.getInt(INITIAL_TAB_INDEX);


    }
    else
    {
      NavigationControllerFragment initialTab = (NavigationControllerFragment) getInitialFragment();
      int initialIndex = getInitialIndex();

      this.initialTab = initialTab.getName();
      this.initialIndex = initialIndex;
      this.currentTab = initialTab.getName();
      this.currentIndex = initialIndex;

    }

    //initialize tab host
    List<TabItem> tabItems = getTabItems();
    Drawable dividerDrawable = getDividerDrawable();
    TabHost.OnTabSelectionListener listener = getOnTabSelectedListener();
    int tabHostColor = getTabHostColor();
    // tabHost is assigned inside initializeTabHost, so this call must run before the selection
    // below.
    initializeTabHost(tabItems, dividerDrawable, listener, tabHostColor);

    onTabBackPressExhaustedListener = getOnTabBackPressExhaustedListener();

    //select the current tab
    tabHost.setSelected(currentIndex);
  }

  public abstract Drawable getDividerDrawable();

  public abstract OnTabBackPressExhaustedListener getOnTabBackPressExhaustedListener();

  public abstract TabHost.OnTabSelectionListener getOnTabSelectedListener();

  public abstract int getTabHostColor();

  public abstract List<TabItem> getTabItems();

  public void setTab(NavigationControllerFragment tab, int index)
  {
    currentIndex = index;
    tabHost.setSelected(index);

    // A tab that was opened before is still in the activity's fragment manager, hidden, and is
    // found by name.
    NavigationControllerFragment f = findFragmentInStack(tab.getName());

    if (f != null)
    {
      NavigationControllerFragment current = findFragmentInStack(currentTab);
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();


      // Hides the previous tab and shows the chosen one in a single transaction, executed at once.
      ft.hide(current);

      ft.show(f);
      setUpActionBar(f.getActiveFragment());

      ft.commit();

      getSupportFragmentManager().executePendingTransactions();
    }
    else
    {
      addTab(tab);
    }

    // Updated last because addTab looks up currentTab to find the tab to hide.
    currentTab = tab.getName();

  }

  public void setTabWithRefresh(NavigationControllerFragment tab, int index)
  {
    currentIndex = index;
    tabHost.setSelected(index);

    NavigationControllerFragment f = findFragmentInStack(tab.getName());

    if (f != null)
    {
      NavigationControllerFragment current = findFragmentInStack(currentTab);
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();


      ft.hide(current);

      ft.show(f);
      // Detaching and re-attaching in the same transaction destroys and recreates the tab's view,
      // so its content is rebuilt.
      ft.detach(f).attach(f); // REFRESH
      setUpActionBar(f.getActiveFragment());

      ft.commit();

      getSupportFragmentManager().executePendingTransactions();
    }
    else
    {
      addTab(tab);
    }

    currentTab = tab.getName();

  }

  public void addTab(NavigationControllerFragment tab)
  {
    NavigationControllerFragment current = findFragmentInStack(currentTab);

    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

    ft.hide(current);

    // Each new tab is tagged with the entry count before it and recorded on the activity back
    // stack.
    ft.add(getFragmentContainer(), tab, String.valueOf(getSupportFragmentManager().getBackStackEntryCount()));

    ft.addToBackStack(null);

    ft.commit();

    getSupportFragmentManager().executePendingTransactions();
  }

  public Fragment getCurrentFragment()
  {

    NavigationControllerFragment f = findFragmentInStack(currentTab);
    return f.getCurrentFragment();
  }

  @Override
  public Fragment getInitialFragment()
  {
    return getInitialTab();
  }

  @Override
  public int getLayoutResource()
  {
    return R.layout.core_tab_activity;
  }

  private OnTabBackPressExhaustedListener onTabBackPressExhaustedListener;

  @Override
  public void onBackPressed()
  {
    NavigationControllerFragment fragment = findFragmentInStack(currentTab);

    // Back goes to the current tab's own stack first; only when the tab is at its root does the
    // listener run, and the activity's default back behavior is not called.
    boolean handled = fragment.onBackPressed();
    if (!handled)
    {

      // hook to do something besides close the entire app
      onTabBackPressExhaustedListener.onTabBackPressExhausted();

    }
  }

  protected void refreshFragmentViewState()
  {
    NavigationControllerFragment current = findFragmentInStack(currentTab);

    for (Fragment f : getSupportFragmentManager().getFragments())
    {
      // Hides every top-level fragment except the current tab, each in its own transaction
      // executed immediately.
      if (current != f && f != null)
      {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.hide(f);
        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
      }
    }
  }

  public int getCurrentIndex()
  {
    return currentIndex;
  }

  public void fragmentTransition(Fragment fragment)
  {
    fragmentTransitionWithinTab(fragment);
  }

  public void fragmentTransitionReplace(Fragment fragment)
  {
    fragmentTransitionReplaceWithinTab(fragment);
  }

  /**
   * Keeps the tab's root and pushes f onto it, whereas fragmentTransitionReset also pops the root
   * so the new fragment replaces it.
   */
  public void fragmentTransitionResetAndGoTo(Fragment f)
  {
    NavigationControllerFragment tab = findFragmentInStack(currentTab);
    tab.popToFirst();

    tab.fragmentTransition(f);
  }

  public void fragmentTransitionReset(Fragment fragment)
  {
    NavigationControllerFragment tab = findFragmentInStack(currentTab);
    tab.fragmentTransitionReset(fragment);
  }

  public void resetTab()
  {
    NavigationControllerFragment tab = findFragmentInStack(currentTab);
    tab.popToFirst();
  }

  private void fragmentTransitionWithinTab(Fragment fragment)
  {
    NavigationControllerFragment tab = findFragmentInStack(currentTab);
    tab.fragmentTransition(fragment);
  }

  private void fragmentTransitionReplaceWithinTab(Fragment fragment)
  {
    NavigationControllerFragment tab = findFragmentInStack(currentTab);
    tab.fragmentTransitionReplace(fragment);
  }

  private NavigationControllerFragment findFragmentInStack(String fragmentName)
  {
    List<Fragment> fragments = getSupportFragmentManager().getFragments();


        for (Fragment fragment : fragments)
        {
            NavigationControllerFragment tab;
            if (fragment != null)
            {
                // Every non-null fragment in the activity's manager is taken to be a
                // NavigationControllerFragment; the first one with a matching name wins, and null
                // means none matched.
                tab = (NavigationControllerFragment) fragment;
                if (fragmentName.equals(tab.getName()))
                {
                    return tab;
                }
            }
        }

        return null;
    }

  @Override
  public void setBackstackToInitialState()
  {
    // Points the current tab and bar selection back at the initial tab after the base class resets
    // the back stack.
    super.setBackstackToInitialState();
    currentTab = initialTab;
    currentIndex = initialIndex;
    tabHost.setSelected(initialIndex);
  }


  public TabHost getTabHost() {
    return tabHost;
  }

  private float keyboardHeight;
  private static final int MINIMUM_KEYBOARD_HEIGHT = 100;

  private TabHost tabHost;

  public void initializeTabHost(List<TabItem> tabs,
      Drawable divider,
      TabHost.OnTabSelectionListener selectionListener,
      int tabBarColor) {
    // The keyboard threshold is 100 dp converted to pixels for this screen.
    keyboardHeight = ViewUtil.dpToPx(this, MINIMUM_KEYBOARD_HEIGHT);

    tabHost = (TabHost) findViewById(R.id.tabBar);
    final View tabHostContainer = findViewById(R.id.tabBar_container);
    //add tabs after instantiation
    tabHost.addTabs(tabs, divider, selectionListener);
    // The same color goes on the bar's parent so the area around the tabs matches.
    tabHost.setBackgroundColor(tabBarColor);

    ((ViewGroup) tabHost.getParent()).setBackgroundColor(tabBarColor);

    root = findViewById(R.id.root);
    // hide the tab bar while the soft keyboard takes up the screen
    root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // The gap between the window's root view and this layout's root is read as the keyboard's
        // height, e.g. 1920 minus 1100 is 820 px, above a 300 px threshold at density 3, so the
        // bar is hidden.
        if (root.getRootView().getHeight() - root.getHeight() > keyboardHeight) {
          tabHostContainer.setVisibility(View.GONE);
        } else {
          // Only a hidden bar is shown again, after a 75 ms delay.
          if (tabHostContainer.getVisibility() == View.GONE) {

            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                tabHostContainer.setVisibility(View.VISIBLE);
              }
            }, 75);
          }
        }
      }
    });
  }

  private View root;

}
