/*
 * Shows a ViewPager of tab pages with material tabs. addTab appends a title and a fragment to two
 * parallel lists, and the adapter reads page i from both. When a page is selected, the action bar
 * is set up from that tab's active fragment if the tab is a NavigationControllerFragment. On
 * recreation the titles come from saved state and the fragments from those the child
 * FragmentManager restored.
 */
package com.caltavik.sdkcore.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.caltavik.sdkcore.R;

import io.karim.MaterialTabs;

import java.util.ArrayList;
import java.util.List;

public class TabController extends Fragment {


    // --------------------------------------------------------
    // ++++++++++++++++++++++ Instantiation ++++++++++++++++++++++++++++++++++
    // --------------------------------------------------------

    private List<Fragment> tabFragments = new ArrayList<>();
    /**
     * Kept index-aligned with tabFragments; the adapter's page count is this list's size.
     */
    private List<String> tabNames = new ArrayList<>();

    public static TabController newInstance() {
        return new TabController();
    }

    public TabController() {

    }

    private ViewPager viewPager;

    // --------------------------------------------------------
    // ++++++++++++++++++++++ Lifecycle ++++++++++++++++++++++++++++++++
    // --------------------------------------------------------

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //persist tab data, since fragments are added/deleted dynamically
        ArrayList<Integer> fragIds = new ArrayList<>();
        for (Fragment fragment : tabFragments) {
            fragIds.add(fragment.getId());
        }

        // The cast works because tabNames is an ArrayList both when it is created and when it is
        // read back from the bundle.
        outState.putStringArrayList("tab_names", (ArrayList) tabNames);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            //re-associate tab fragments
            tabNames = savedInstanceState.getStringArrayList("tab_names");
            // Page fragments are rebuilt from the child manager in the order it lists them, so
            // that order has to line up with the saved titles.
            tabFragments.addAll(getChildFragmentManager().getFragments());
            int size = tabFragments.size();

        }

        View view = inflater.inflate(R.layout.core_tab_controller, container, false);

        SamplePagerAdapter adapter = new SamplePagerAdapter(getChildFragmentManager());

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);

        viewPagerListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {


                // Sets up the action bar for whichever page the pager reports as current.
                setUpActionBar(tabFragments.get(viewPager.getCurrentItem()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        viewPager.addOnPageChangeListener(viewPagerListener);

        MaterialTabs tabs = (MaterialTabs) view.findViewById(R.id.material_tabs);
        tabs.setViewPager(viewPager);
        return view;
    }


    private ViewPager.OnPageChangeListener viewPagerListener;

    public ViewPager.OnPageChangeListener getViewPagerListener() {
        return viewPagerListener;
    }

    private void setUpActionBar(Fragment fragment) {
        if (fragment instanceof NavigationControllerFragment) {
            NavigationControllerFragment f = (NavigationControllerFragment) fragment;
            // Delegates to the controller so the action bar reflects the top fragment inside the
            // tab, not the tab container.
            f.setUpActionBar(f.getActiveFragment());
        }
    }

    public class SamplePagerAdapter extends FragmentPagerAdapter {

        private boolean isInitialized;

        public SamplePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabNames.get(position);
        }

        @Override
        public int getCount() {
            return tabNames.size();
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the stored fragment itself; FragmentPagerAdapter calls this only when no
            // fragment for the position exists yet.
            return tabFragments.get(i);
        }

        public int getPosition(Fragment fragment) {
            // Returns -1 for a fragment that is not a tab.
            return tabFragments.indexOf(fragment);
        }

        public boolean isInitialized() {
            return isInitialized;
        }

        public void initialize() {
            // Fires the selection callback for page 0 by hand so the first tab's action bar is set
            // up; before onCreateView creates the listener, this does nothing and isInitialized
            // stays false.
            if (viewPagerListener != null) {
                isInitialized = true;
                viewPagerListener.onPageSelected(0);
            }
        }
    }

    /**
     * Appends to both lists together so titles and pages stay paired.
     */
    public void addTab(String tabName, Fragment f) {
        tabNames.add(tabName);
        tabFragments.add(f);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }
}
