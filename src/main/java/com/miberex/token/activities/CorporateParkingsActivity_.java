/*
 * Subclass of CorporateParkingsActivity that binds its views and the inviteCode extra. onCreate
 * installs its own notifier while init_ and super.onCreate run. During that window the activity
 * registers as a view-change listener and reads its extras before the superclass creation.
 * setContentView then fires onViewChanged, which assigns the view fields and calls initAfterViews.
 * IntentBuilder_ puts the invite code into the Intent under INVITE_CODE_EXTRA and starts the
 * activity from a context or fragment.
 */
package com.miberex.token.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.miberex.token.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CorporateParkingsActivity_
        extends CorporateParkingsActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Key used both by the builder's inviteCode method and by injectExtras_, so both sides read
     * and write the same extra.
     */
    public static final String INVITE_CODE_EXTRA = "inviteCode";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With this activity's notifier current, the registration in init_ goes to it; the
        // previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_corp_parkings_list);
    }

    @Override
    public <T extends View > T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read before super.onCreate, so inviteCode is already set when initAfterViews
        // checks it.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the layout is installed lets onViewChanged find the new views.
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

    public static CorporateParkingsActivity_.IntentBuilder_ intent(Context context) {
        return new CorporateParkingsActivity_.IntentBuilder_(context);
    }

    public static CorporateParkingsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new CorporateParkingsActivity_.IntentBuilder_(fragment);
    }

    public static CorporateParkingsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new CorporateParkingsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_parkings_list));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progress_bar));
        emptyParkingsLayout = ((ViewGroup) hasViews.internalFindViewById(R.id.layout_empty_parkings));
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.refresh_layout));
        addParkingButton = ((FloatingActionButton) hasViews.internalFindViewById(R.id.btnAdd));
        // Runs after all six fields are assigned, since initAfterViews uses them. Every
        // setContentView call repeats the lookups and reruns initAfterViews.
        initAfterViews();
    }

    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        if (extras_!= null) {
            // An absent key leaves inviteCode unchanged; an intent with no extras at all leaves it
            // unchanged too.
            if (extras_.containsKey(INVITE_CODE_EXTRA)) {
                inviteCode = extras_.getString(INVITE_CODE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent's code replaces the field, but only initAfterViews starts verification, so
        // this call alone does not verify it.
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<CorporateParkingsActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, CorporateParkingsActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), CorporateParkingsActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), CorporateParkingsActivity_.class);
            this.fragmentSupport = fragmentSupport;
        }

        /**
         * The starter is chosen in order: support fragment, platform fragment, activity context,
         * then a plain start, so the result goes to the caller that built the intent.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport!= null) {
                // This call passes no options bundle, so lastOptions is not used on this path.
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so
                        // requestCode is unused here.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the code under INVITE_CODE_EXTRA, where injectExtras_ reads it back when the
         * activity starts.
         */
        public CorporateParkingsActivity_.IntentBuilder_ inviteCode(String inviteCode) {
            return super.extra(INVITE_CODE_EXTRA, inviteCode);
        }

    }

}
