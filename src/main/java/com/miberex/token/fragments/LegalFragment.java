/*
 * A toolbar screen that shows one web page in a WebView. Its title resource and URL arrive as
 * fragment arguments, and it uses a close icon with no menu.
 */
package com.miberex.token.fragments;

import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.miberex.token.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_legal)
public class LegalFragment extends BaseLoadingToolbarFragment<BaseLoadingToolbarFragment.BaseListener> {

    @FragmentArg
    int titleResId;

    @FragmentArg
    String pageUrl;

    @ViewById(R.id.view_web)
    WebView webView;

    @AfterViews
    protected void afterViewInit() {
        // Runs after the toolbar setup, because LegalFragment_ calls afterViews before
        // afterViewInit. pageUrl is null when no URL argument was given.
        webView.loadUrl(pageUrl);
    }

    @Override
    protected int getTitleResId() {
        // Returns 0 when the titleResId argument was not set.
        return titleResId;
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_close;
    }

    @Override
    protected Toolbar.OnMenuItemClickListener getMenuListener() {
        return null;
    }
}
