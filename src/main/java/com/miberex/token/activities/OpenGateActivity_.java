/*
 * Concrete subclass of OpenGateActivity that binds its views, click handlers and permission
 * handling. In onCreate it registers itself as the view-change listener, runs the superclass
 * onCreate and then sets the layout; setContentView notifies onViewChanged, which looks up every
 * view field, attaches the click listeners and finally calls initViews. Permission results are
 * routed to OpenGateActivityPermissionsDispatcher, and runService is overridden so each call goes
 * through the permission check before the superclass body runs. IntentBuilder_ starts this
 * activity from a context, a framework fragment or a support fragment.
 */
package com.miberex.token.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miberex.token.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OpenGateActivity_
        extends OpenGateActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Collects the view-change listeners registered during onCreate and is notified each time
     * content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Marks that runService is being called back from inside the permission check, so that the
     * nested call runs the real body instead of checking again.
     */
    private boolean permissionDispatcherCalled_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so that the listener registered by init_ lands here,
        // then restores the previous notifier after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so view fields are still null during
        // OpenGateActivity.onCreate and are bound only once this call triggers onViewChanged.
        setContentView(R.layout.activity_open_gate);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Because of the unchecked cast, a view of the wrong type fails with ClassCastException at
        // the field it is assigned to.
        return (T) findViewById(id);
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
        // Any id missing from the layout leaves its field null; the click bindings below check for
        // that, but initViews assumes the views exist.
        status = hasViews.internalFindViewById(R.id.status);
        subStatus = hasViews.internalFindViewById(R.id.sub_status);
        hint = hasViews.internalFindViewById(R.id.hint);
        progressHolder = hasViews.internalFindViewById(R.id.progress_holder);
        buttonOpenGate = hasViews.internalFindViewById(R.id.open_gate);
        shareLogsView = hasViews.internalFindViewById(R.id.btn_share_logs);
        textGateName = hasViews.internalFindViewById(R.id.text_gate_name);
        gateModeView = hasViews.internalFindViewById(R.id.rg_gate_mode);
        detectedActivityText = hasViews.internalFindViewById(R.id.text_detected_activity);
        bottomSheetLayout = hasViews.internalFindViewById(R.id.layout_bottom_sheet);
        logsView = hasViews.internalFindViewById(R.id.view_logs);
        View view_close = hasViews.internalFindViewById(R.id.close);
        if (view_close != null) {
            view_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OpenGateActivity_.this.closeButtonClicked();
                }
            });
        }
        if (buttonOpenGate != null) {
            buttonOpenGate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OpenGateActivity_.this.openButtonClicked();
                }
            });
        }
        if (shareLogsView != null) {
            shareLogsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OpenGateActivity_.this.onShareLogsClicked();
                }
            });
        }
        // Runs last, so initViews sees every field already bound.
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For REQUEST_RUNSERVICE a grant calls runService, which goes through the check again and
        // now finds the permission held.
        OpenGateActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        // Reset after dispatching, so the next runService starts a fresh check.
        permissionDispatcherCalled_ = false;
    }

    /**
     * Trace with the permission held: the first call sets the flag and runs the check, which calls
     * runService again; that nested call sees the flag, clears it and runs the superclass body,
     * App.runServices. Without the permission, the check only shows a prompt or a rationale and
     * returns.
     */
    @Override
    void runService() {
        // Cleared on return too, so a rationale the user cancels leaves the next call to check.
        if (!permissionDispatcherCalled_) {
            permissionDispatcherCalled_ = true;
            OpenGateActivityPermissionsDispatcher.runServiceWithPermissionCheck(this);
            permissionDispatcherCalled_ = false;
        } else {
            permissionDispatcherCalled_ = false;
            super.runService();
        }
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, OpenGateActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), OpenGateActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), OpenGateActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Prefers the support fragment and then the framework fragment, so the result returns
            // to that fragment; otherwise the context starts the activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // The request code is dropped here, because a context that is not an
                        // Activity cannot receive a result.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
