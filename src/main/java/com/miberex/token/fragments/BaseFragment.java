/*
 * A base for fragments that, once their views are injected, register themselves as the host
 * BaseActivity's back-click handler. It also makes the root view clickable. onBackClick returns
 * true unless a subclass overrides it.
 */
package com.miberex.token.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.miberex.token.activities.BaseActivity;
import com.miberex.token.activities.OnBackClickListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment
public abstract class BaseFragment extends Fragment
        implements OnBackClickListener {

    /**
     * Returns null when the host is not a BaseActivity, including when the fragment is not
     * attached.
     */
    protected BaseActivity getBaseActivity() {
        if (getActivity() instanceof BaseActivity) {
            return (BaseActivity) getActivity();
        }

        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A clickable root consumes touch events, so taps on an overlaid fragment don't reach
        // views underneath it.
        view.setClickable(true);
    }

    @AfterViews
    protected void setBackClickListener() {
        getBaseActivity().setOnBackClickListener(this);
    }

    @Override
    public boolean onBackClick() {
        return true;
    }
}
