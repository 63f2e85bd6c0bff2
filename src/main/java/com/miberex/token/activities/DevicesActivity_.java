/*
 * Subclass that puts the annotations on DevicesActivity into effect: it saves and restores mode,
 * binds the annotated views, wires up the menu and its items, and supplies intent builders for
 * launching. In onCreate, mode is restored before the layout is set. Setting the layout then
 * notifies this class, which looks up each view and calls initViews, so view-dependent setup
 * always sees bound views and the restored mode.
 */
package com.miberex.token.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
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

public final class DevicesActivity_
    extends DevicesActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The global notifier is swapped in only around init_ and super.onCreate, so the
        // registration in init_ lands on this activity's own notifier. The previous notifier is
        // put back before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds the views and runs initViews.
        setContentView(R.layout.activity_devices);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type decides T, so a wrong view type fails only
        // where the result is used.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so the views get bound whichever one is called.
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

    public static DevicesActivity_.IntentBuilder_ intent(Context context) {
        return new DevicesActivity_.IntentBuilder_(context);
    }

    public static DevicesActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new DevicesActivity_.IntentBuilder_(fragment);
    }

    public static DevicesActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new DevicesActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_view));
        progressBar = ((ContentLoadingProgressBar) hasViews.internalFindViewById(R.id.progressbar));
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.refresh_layout));
        textPlaceholder = ((TextView) hasViews.internalFindViewById(R.id.text_placeholder));
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_devices, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Checks edit, save and the home button in turn and returns true when one of them is
        // handled. Any other id goes to the superclass.
        int itemId = item.getItemId();
        if (itemId == R.id.edit) {
            editButtonClicked();
            return true;
        } else {
            if (itemId == R.id.save) {
                saveButtonClicked();
                return true;
            } else {
                if (itemId == android.R.id.home) {
                    backButtonClicked();
                    return true;
                } else {
                    return super.onOptionsItemSelected(item);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // This key must match the one read in restoreSavedInstanceState_.
        savedInstanceState.putInt("mode", mode);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A fresh start has no bundle, so mode keeps its field default.
        if (savedInstanceState == null) {
            return ;
        }
        mode = savedInstanceState.getInt("mode");
    }

    /**
     * A class to create intents to start the {@link DevicesActivity} {@link Activity} with the required extras.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<DevicesActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DevicesActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), DevicesActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), DevicesActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode,lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
