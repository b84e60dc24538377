/*
 * Base screen for BaseActivity's fragment stack. On creation it pushes its title to the activity's
 * action bar and opts into the options menu. It reapplies the title whenever its view state is
 * restored, which BaseActivity also triggers directly when going back. It keeps the first Menu and
 * MenuInflater it receives, so BaseActivity can rebuild its menu later, and it plays a slide-in
 * animation once its activity exists. Under a TabController, the fragment in the last of several
 * pages triggers the pager adapter's one-time initialization.
 */
package com.caltavik.sdkcore.base;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.caltavik.sdkcore.navigation.TabController;
import com.caltavik.sdkcore.ui.ViewUtil;

public abstract class BaseFragment extends Fragment {

    /**
     * Both are stored on the first onCreateOptionsMenu call and read by
     * BaseActivity.setUpActionBar.
     */
    private Menu menu;
    private MenuInflater menuInfalter;

    public abstract String getActionBarTitle();
    public abstract int getMenuResource();

    public Menu getMenu() {
        return menu;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public MenuInflater getMenuInfalter() {
        return menuInfalter;
    }

    public void setMenuInfalter(MenuInflater menuInfalter) {
        this.menuInfalter = menuInfalter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        entryAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((BaseActivity) getActivity()).setActionBarTitle(getActionBarTitle());
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        ((BaseActivity) getActivity()).setActionBarTitle(getActionBarTitle());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        // When BaseActivity replays this call with a menu that was never cached, the arguments are
        // null and nothing happens.
        if (menu != null && menuInflater != null) {

            // Only the first menu and inflater are cached. Later calls still work with the menu
            // and inflater passed in.
            if (getMenu() == null) {
                setMenu(menu);
            }

            if (getMenuInfalter() == null) {
                setMenuInfalter(menuInflater);
            }

            // The activity's menu can still hold items from an earlier inflation, so it is cleared
            // before this fragment's items are inflated.
            menu.clear();

            // A resource of 0 means no menu, and the menu stays empty.
            if (getMenuResource() != 0) {
                menuInflater.inflate(getMenuResource(), menu);

                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);

                    // Tints icons with the theme's actionMenuTextColor so they match the text
                    // items.
                    if(item.getIcon() != null){
                        ViewUtil.setColorFilterFromAttr(getActivity(), item.getIcon(),
                                android.R.attr.actionMenuTextColor);
                    }

                }
            }


            handleFragmentInTabController();
            super.onCreateOptionsMenu(menu, menuInflater);
        }
    }

    public void entryAnimation() {

        // getView() is available at this point, because onActivityCreated runs after the view is
        // created.
        YoYo.with(Techniques.SlideInLeft)
                .duration(200)
                .playOn(getView());

    }

    /**
     * Expects this fragment to sit inside a page fragment (child) of a TabController. If the
     * adapter is not yet initialized and child is the last of more than one page, for example
     * position 2 of 3, the adapter is initialized.
     */
    private void handleFragmentInTabController() {
        if (getParentFragment() != null) {
            Fragment child = getParentFragment();
            Fragment parent = getParentFragment().getParentFragment();
            if (parent != null && parent instanceof TabController) {
                ViewPager pager = ((TabController) parent).getViewPager();

                TabController.SamplePagerAdapter adapter = (TabController.SamplePagerAdapter) pager.getAdapter();
                if (!adapter.isInitialized() && pager.getAdapter().getCount() > 1 && adapter.getPosition(child) == adapter.getCount() - 1) {
                    adapter.initialize();
                }
            }
        }
    }

}
