/*
 * Shows tutorial pages in a pager with a dot indicator, starting on the last page for
 * right-to-left layouts, and closes on skip.
 */
package com.miberex.token.activities;

import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.miberex.token.R;
import com.miberex.token.adapters.TutorialAdapter;
import com.miberex.token.util.Prefs;
import com.miberex.token.util.RtlUtils;

import me.relex.circleindicator.CircleIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_tutorial)
public class TutorialActivity extends AppCompatActivity {
    @ViewById(R.id.layout_tutorial_pager)
    ViewPager tutorialPager;

    @ViewById(R.id.tutorial_indicator)
    CircleIndicator tutorialIndicator;

    TutorialAdapter tutorialAdapter;

    @AfterViews
    void init() {
        boolean isRtl = RtlUtils.isRtl(this);
        tutorialAdapter = new TutorialAdapter(getSupportFragmentManager(), isRtl);
        tutorialPager.setAdapter(tutorialAdapter);
        tutorialIndicator.setViewPager(tutorialPager);

        // For right-to-left the pager opens on the adapter's last index, e.g. 4 when there are 5
        // pages; the indicator is kept left-to-right.
        if (isRtl) {
            tutorialPager.setCurrentItem(tutorialAdapter.getCount() - 1, false);
            tutorialIndicator.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    @Click(R.id.text_skip)
    void skipClicked() {
        // The first skip marks the tutorial as shown and opens login; after that, skip only closes
        // this screen.
        if (!Prefs.getInstance().isTutorialShown()) {
            Prefs.getInstance().setTutorialShown();
            LoginActivity_.intent(this).start();
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on each resume, so the status bar is translucent again when the user returns to this
        // screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
