/*
 * Builds a pager of three FrgUserWall pages for the user id in the "_userID" argument. Each page
 * gets its title, its tab colour, light gray and that id, and the tab strip's indicator follows
 * the colour of the selected page.
 */
package de.jaldezo.fooboowall;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The tabs of a user wall: one FrgUserWall page per title, each underlined in its page's colour.
 * Reads the user from the argument "_userID".
 */
public class FrgSlidingTabs extends Fragment {

    /**
     * TITLES and COLORS are read at the same position, and the page count comes from TITLES, so
     * each title needs a colour or getTabColor throws for that page.
     */
    private static final String[] TITLES = {"Foodwall", "Abonnenten", "Abonnements"};
    private static final int[] COLORS = {R.color.blue, R.color.yellow, R.color.green};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sliding_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getInt gives 0 when the key is absent.
        final int userID = getArguments().getInt("_userID");
        final PagerTabStrip tabStrip = (PagerTabStrip) view.findViewById(R.id.pager_tab_strip);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return FrgUserWall.newInstance(TITLES[position], getTabColor(position),
                        getResources().getColor(R.color.lightgray), userID);
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });

        // The listener reports only later page changes, so the first page's colour is set here.
        tabStrip.setTabIndicatorColor(getTabColor(0));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabStrip.setTabIndicatorColor(getTabColor(position));
            }
        });
    }

    private int getTabColor(int position) {
        return getResources().getColor(COLORS[position]);
    }
}
