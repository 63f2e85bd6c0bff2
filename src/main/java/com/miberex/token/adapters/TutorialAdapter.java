/*
 * Supplies four tutorial pages to a FragmentPagerAdapter. Each page is built from gradient, icon,
 * title, description and step resources, and the fourth uses a different fragment class that also
 * takes an accent string. The pages are created once in the constructor and can be put in reverse
 * order.
 */
package com.miberex.token.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.miberex.token.R;
import com.miberex.token.fragments.TutorialAccentFragment_;
import com.miberex.token.fragments.TutorialFragment_;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TutorialAdapter extends FragmentPagerAdapter {
    /**
     * Holds the page instances created up front; getItem returns these same instances instead of
     * building new ones.
     */
    private List<Fragment> fragments = new ArrayList<>();

    public TutorialAdapter(FragmentManager fragmentManager, boolean reverse) {
        super(fragmentManager);
        // The first two pages pass the empty-string resource as their description.
        fragments.add(TutorialFragment_.builder().
                backgroundGradient(R.drawable.tutorial1_gradient).
                icon(R.drawable.ic_user).
                titleStr(R.string.tutorial_screen1_title).
                descriptionStr(R.string.empty_string).
                stepStr(R.string.tutorial_screen1_step).
                build());

        fragments.add(TutorialFragment_.builder().
                backgroundGradient(R.drawable.tutorial2_gradient).
                icon(R.drawable.ic_bluetooth).
                titleStr(R.string.tutorial_screen2_title).
                descriptionStr(R.string.empty_string).
                stepStr(R.string.tutorial_screen2_step).
                build());

        fragments.add(TutorialFragment_.builder().
                backgroundGradient(R.drawable.tutorial3_gradient).
                icon(R.drawable.ic_location).
                titleStr(R.string.tutorial_screen3_title).
                descriptionStr(R.string.tutorial_screen3_desc).
                stepStr(R.string.tutorial_screen3_step).
                build());

        fragments.add(TutorialAccentFragment_.builder().
                backgroundGradient(R.drawable.tutorial4_gradient).
                icon(R.drawable.ic_feed).
                titleStr(R.string.tutorial_screen4_title).
                descriptionStr(R.string.tutorial_screen4_desc).
                accentStr(R.string.tutorial_screen4_accent).
                stepStr(R.string.tutorial_screen4_step).
                build());

        // reverse fragment order when requested
        if(reverse) {
            // With reverse set, the accent page comes first at position 0 and the first user page
            // ends up last at position 3.
            Collections.reverse(fragments);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
