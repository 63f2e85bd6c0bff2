/*
 * AndroidAnnotations subclass of PickDateActivity that supplies what the parent's annotations
 * request. During onCreate it registers for view changes, reads the fromDate and toDate extras,
 * then restores saved state, so saved values win over the intent. setContentView then binds the
 * toolbar and text views, attaches click listeners to the from and to views, and calls
 * afterViewInit. Menu items go to the back and search handlers, and the two dates are written to
 * instance state. IntentBuilder_ builds the launching intent with the two date extras.
 */
package com.miberex.token.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miberex.token.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PickDateActivity_
    extends PickDateActivity
    implements HasViews, OnViewChangedListener
{


    /**
     * Extra keys read by injectExtras_ and written by the IntentBuilder_ setters; they match the
     * field names.
     */
    public final static String FROM_DATE_EXTRA = "fromDate";
    public final static String TO_DATE_EXTRA = "toDate";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped only around init_ and super.onCreate, so this instance's notifier receives the
        // registration; the previous notifier is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_pick_date);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return super.findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read before saved state, so after recreation the saved dates replace those
        // from the intent.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static PickDateActivity_.IntentBuilder_ intent(Context context) {
        return new PickDateActivity_.IntentBuilder_(context);
    }

    public static PickDateActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PickDateActivity_.IntentBuilder_(fragment);
    }

    public static PickDateActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new PickDateActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        fromDateView = ((TextView) hasViews.internalFindViewById(R.id.from_date));
        toDateView = ((TextView) hasViews.internalFindViewById(R.id.to_date));
        View view_from = hasViews.internalFindViewById(R.id.from);
        View view_to = hasViews.internalFindViewById(R.id.to);
        // Clicks are wired only if the layout contains these views; if one is missing, its button
        // does nothing and no error is raised.
        if (view_from!= null) {
            view_from.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fromButtonClicked();
                }
            });
        }
        if (view_to!= null) {
            view_to.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toButtonClicked();
                }
            });
        }
        // Called after binding, so afterViewInit sees non-null views and the dates already
        // injected or restored.
        this.afterViewInit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pick_date, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            backButtonClicked();
            return true;
        }
        if (id == R.id.search) {
            searchButtonClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // An absent key leaves the field unchanged. On first creation that value is zero, which
        // afterViewInit turns into the current time.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(FROM_DATE_EXTRA)) {
                fromDate = extras_.getLong(FROM_DATE_EXTRA);
            }
            if (extras_.containsKey(TO_DATE_EXTRA)) {
                toDate = extras_.getLong(TO_DATE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent re-reads the extras, replacing any dates the user has picked.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Same keys that restoreSavedInstanceState_ reads back.
        savedInstanceState.putLong("fromDate", fromDate);
        savedInstanceState.putLong("toDate", toDate);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Null on first creation, which leaves the injected extras in place.
        if (savedInstanceState == null) {
            return ;
        }
        // getLong returns 0 for a missing key, and afterViewInit treats 0 as unset.
        fromDate = savedInstanceState.getLong("fromDate");
        toDate = savedInstanceState.getLong("toDate");
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PickDateActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PickDateActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PickDateActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PickDateActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Result goes to a support fragment first, then a native fragment, then an Activity. A
            // non-Activity context starts the screen without a result, and the support-fragment
            // call passes no options bundle.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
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

        /**
         * Stores the timestamp as a long extra under FROM_DATE_EXTRA and returns the builder for
         * chaining.
         */
        public PickDateActivity_.IntentBuilder_ fromDate(long fromDate) {
            return super.extra(FROM_DATE_EXTRA, fromDate);
        }

        public PickDateActivity_.IntentBuilder_ toDate(long toDate) {
            return super.extra(TO_DATE_EXTRA, toDate);
        }

    }

}
