/*
 * A single tutorial page: an icon, a background drawable and three string-resource texts, all
 * given as fragment arguments and shown in fixed views. init() is the hook that runs once the
 * views are injected. It only calls afterView, which subclasses such as TutorialAccentFragment
 * override, calling super first and then filling their own views.
 */
package com.miberex.token.fragments;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miberex.token.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_tutorial)
public class TutorialFragment extends Fragment {

    /**
     * The five resource-id arguments default to 0 when the builder leaves them out.
     */
    @DrawableRes
    @FragmentArg
    int icon;

    @StringRes
    @FragmentArg
    int titleStr;

    @StringRes
    @FragmentArg
    int descriptionStr;

    @StringRes
    @FragmentArg
    int stepStr;

    @DrawableRes
    @FragmentArg
    int backgroundGradient;

    @ViewById(R.id.layout_tutorial)
    ViewGroup tutorialLayout;
    @ViewById(R.id.img_tutorial_icon)
    ImageView tutorialIcon;
    @ViewById(R.id.text_tutorial_title)
    TextView tutorialTitleView;
    @ViewById(R.id.text_tutorial_desc)
    TextView tutorialDescView;
    @ViewById(R.id.text_tutorial_step)
    TextView tutorialStepView;

    @AfterViews
    void init() {
        // The hook stays fixed while afterView carries the work, so a subclass can extend what is
        // filled without re-declaring the hook.
        afterView();
    }

    protected void afterView() {
        // Every view is filled from its argument in one pass, with no check for ids that were left
        // at 0.
        tutorialLayout.setBackgroundResource(backgroundGradient);
        tutorialIcon.setImageResource(icon);
        tutorialTitleView.setText(titleStr);
        tutorialDescView.setText(descriptionStr);
        tutorialStepView.setText(stepStr);
    }
}
