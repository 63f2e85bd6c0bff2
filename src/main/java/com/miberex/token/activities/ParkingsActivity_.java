/*
 * Subclass of ParkingsActivity that wires it up through AndroidAnnotations. It sets the layout,
 * binds the toolbar and map fragment when the content view is set, routes menu items to the
 * parent's handlers, and puts a permission check in front of initMap. onCreate installs its own
 * view-changed notifier around init_ and super.onCreate, so the listener registration lands on it.
 * Each setContentView then notifies onViewChanged, which binds the views and calls afterViewInit.
 * Permission results go to ParkingsActivityPermissionsDispatcher, and IntentBuilder_ starts this
 * class from a context or a fragment.
 */
package com.miberex.token.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.miberex.token.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ParkingsActivity_
        extends ParkingsActivity
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private boolean permissionDispatcherCalled_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped only while init_ and super.onCreate run, so listeners
        // registered then attach to this instance's notifier; the previous notifier is restored
        // right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate. This fires onViewChanged, so afterViewInit runs with toolbar
        // and mapFragment already bound.
        setContentView(R.layout.activity_parkings);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return super.findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);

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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // The map is a native fragment, so it is found through getFragmentManager rather than by
        // view id.
        mapFragment = ((MapFragment) findNativeFragmentById(R.id.map));
        afterViewInit();
    }

    private Fragment findNativeFragmentById(int id) {
        return getFragmentManager().findFragmentById(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            actionRefreshClicked();
            return true;
        }
        if (id == android.R.id.home) {
            backButtonClicked();
            return true;
        }
        // Items not handled above fall through to the parent's handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher decides from grantResults whether to run the pending initMap; the flag is
        // then reset so the next initMap call starts with a fresh check.
        ParkingsActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        permissionDispatcherCalled_ = false;
    }

    /**
     * Trace: the first call sets the flag and runs the dispatcher. If the permission is already
     * held, the dispatcher calls initMap again, which now takes the else branch, clears the flag
     * and runs the parent's initMap. If the permission is missing, this returns without map setup.
     * A later grant re-enters here with the flag false and passes through the check once more
     * before reaching the parent.
     */
    @Override
    void initMap(GoogleMap googleMap) {
        // The flag is cleared when the check returns, so a rationale the user cancels leaves the
        // next call to check again.
        if (!permissionDispatcherCalled_) {
            permissionDispatcherCalled_ = true;
            ParkingsActivityPermissionsDispatcher.initMapWithPermissionCheck(this, googleMap);
            permissionDispatcherCalled_ = false;
        } else {
            permissionDispatcherCalled_ = false;
            super.initMap(googleMap);
        }
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ParkingsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Fragment constructors use the fragment's activity as the context, so the fragment
            // must already be attached; the fragment is kept so that startForResult delivers the
            // result to it.
            super(fragment.getActivity(), ParkingsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ParkingsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment is tried first, then a native fragment, then an Activity context.
            // A plain Context cannot receive a result, so it only starts the activity and
            // requestCode is dropped. The support-fragment call passes no options bundle.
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

    }

}
