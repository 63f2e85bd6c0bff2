/*
 * Adds view wiring and launch helpers to TutorialActivity. onCreate routes listener registration
 * into this activity's own notifier. Setting the tutorial layout then fires that notifier, which
 * calls onViewChanged to look up the pager, the indicator and the skip text, and finally calls
 * init(). Every setContentView overload notifies, so init() runs after each content change, with
 * the view fields already assigned. IntentBuilder_ starts the activity from a Context, a platform
 * Fragment or a support Fragment.
 */
package com.miberex.token.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import me.relex.circleindicator.CircleIndicator;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TutorialActivity_ extends TutorialActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives the listener that init_ registers while it is swapped in as the current notifier,
     * and calls it from each setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must surround init_ and super.onCreate so that the registration lands on
        // onViewChangedNotifier_. The previous current notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so onViewChanged and init() run only after the superclass
        // onCreate has finished.
        setContentView(com.miberex.token.R.layout.activity_tutorial);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after super has set the content, so the lookups in onViewChanged
        // find the new views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TutorialActivity_.IntentBuilder_ intent(Context context) {
        return new TutorialActivity_.IntentBuilder_(context);
    }

    public static TutorialActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new TutorialActivity_.IntentBuilder_(fragment);
    }

    public static TutorialActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new TutorialActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout leaves its field null, since the lookup result is
        // assigned as is.
        tutorialPager = ((ViewPager) hasViews.internalFindViewById(com.miberex.token.R.id.layout_tutorial_pager));
        tutorialIndicator = ((CircleIndicator) hasViews.internalFindViewById(com.miberex.token.R.id.tutorial_indicator));
        {
            View view = hasViews.internalFindViewById(com.miberex.token.R.id.text_skip);
            // The click handler is attached only when the skip view exists. A tap calls
            // skipClicked on the enclosing activity.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TutorialActivity_.this.skipClicked();
                    }

                }
                );
            }
        }
        // init() is called last so that it can rely on tutorialPager and tutorialIndicator being
        // assigned.
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<TutorialActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, TutorialActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context comes from the fragment's activity, so the fragment must be attached
            // when the builder is made.
            super(fragment.getActivity(), TutorialActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), TutorialActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Dispatch order is a support Fragment, then a platform Fragment, then an Activity
            // context. The support Fragment path passes no options bundle. A context that is not
            // an Activity falls back to startActivity, which takes no requestCode, so no result
            // comes back.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
