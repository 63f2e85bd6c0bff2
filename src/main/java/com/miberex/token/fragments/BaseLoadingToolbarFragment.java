/*
 * A fragment with a toolbar, set up after view injection. The subclass supplies the title, the
 * icon, an optional menu id and the menu listener. On attach, the host context is cast to the
 * listener type T, and a tap on the toolbar navigation icon reaches the host through
 * onHomeUpClick.
 */
package com.miberex.token.fragments;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.miberex.token.R;
import com.miberex.token.util.ToolbarUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public abstract class BaseLoadingToolbarFragment<T extends BaseLoadingToolbarFragment.BaseListener> extends BaseFragment {

    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;
    protected T listener;

    /**
     * Both overloads are kept so the listener is set on older platforms that call only
     * onAttach(Activity). Where both overloads run, the second call just assigns the same object
     * again.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initCallback(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initCallback(context);
    }

    private void initCallback(Context context) {
        try {
            // T is erased to BaseListener, so this cast only checks BaseListener. A host that
            // lacks it fails here, while a mismatch with a narrower T would surface only where the
            // listener is used.
            listener = (T) context;
        } catch (ClassCastException e) {
            throw new RuntimeException("Activity must implement " + BaseListener.class.toString());
        }
    }

    @AfterViews
    protected void afterViews() {
        ToolbarUtils.setUpToolbarForFragment(toolbar,
                getTitleResId(), getIconResId(), getMenuResId(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onHomeClick();
                    }
                }, getMenuListener()
        );
    }

    protected void onHomeClick() {
        if (listener != null) {
            listener.onHomeUpClick();
        }
    }

    protected abstract int getTitleResId();
    protected abstract Toolbar.OnMenuItemClickListener getMenuListener();

    /**
     * The default navigation icon is a back arrow; LegalFragment returns a close icon instead.
     */
    protected int getIconResId() {
        return R.drawable.ic_back_button;
    }

    /**
     * The default menu id is 0, and it is handed unchanged to ToolbarUtils.
     */
    protected int getMenuResId() {
        return 0;
    }

    public interface BaseListener {
        void onHomeUpClick();
    }
}
