/*
 * A tutorial page that adds an accent text line to the base page. It takes one more
 * string-resource argument and its own layout.
 */
package com.miberex.token.fragments;

import android.support.annotation.StringRes;
import android.widget.TextView;

import com.miberex.token.R;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_tutorial_accent)
public class TutorialAccentFragment extends TutorialFragment {

    @StringRes
    @FragmentArg
    int accentStr;

    @ViewById(R.id.text_tutorial_accent)
    TextView tutorialAccentView;

    @Override
    protected void afterView() {
        super.afterView();
        // Fills the base views first, then shows accentStr as a string resource id.
        tutorialAccentView.setText(accentStr);
    }
}
