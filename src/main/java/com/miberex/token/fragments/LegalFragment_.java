/*
 * The concrete class behind LegalFragment. In onCreate it copies the titleResId and pageUrl
 * arguments into fields. It inflates fragment_legal when the parent returns no view. Once the view
 * exists, it looks up the toolbar and WebView and runs the parent's hooks in order. The nested
 * builder writes arguments under the same keys that are read back here, and it hands its bundle to
 * the new fragment.
 */
package com.miberex.token.fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.miberex.token.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LegalFragment_ extends LegalFragment implements HasViews, OnViewChangedListener {

    /**
     * The builder writes the arguments under these keys and injectFragmentArguments_ reads them.
     */
    public final static String TITLE_RES_ID_ARG = "titleResId";
    public final static String PAGE_URL_ARG = "pageUrl";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one while init_ registers with it, then puts
        // the previous one back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to the layout named in the annotation. attachToRoot is false because the
        // fragment manager inserts the returned view into the container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_legal, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clears the view references so a fragment kept without its view, such as one on the back
        // stack, does not hold the destroyed hierarchy. onViewChanged binds them again for the
        // next view.
        toolbar = null;
        webView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read in onCreate, well before onViewChanged, so titleResId and pageUrl are
        // set by the time the hooks use them.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LegalFragment_.FragmentBuilder_ builder() {
        return new LegalFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The lookups must come first, because afterViews uses toolbar and afterViewInit uses
        // webView. The call order is back-click registration, then toolbar setup, then page load.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        webView = (WebView) hasViews.internalFindViewById(R.id.view_web);
        setBackClickListener();
        afterViews();
        afterViewInit();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Missing keys leave the defaults in place. For example, builder().titleResId(id).build()
        // leaves pageUrl null, which is then passed to loadUrl.
        if (args != null) {
            if (args.containsKey(TITLE_RES_ID_ARG)) {
                titleResId = args.getInt(TITLE_RES_ID_ARG);
            }
            if (args.containsKey(PAGE_URL_ARG)) {
                pageUrl = args.getString(PAGE_URL_ARG);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static class FragmentBuilder_ extends FragmentBuilder<LegalFragment_.FragmentBuilder_, LegalFragment> {

        @Override
        public LegalFragment build() {
            LegalFragment_ fragment_ = new LegalFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes into the same args bundle that build() attaches, so calls made after
         * build() do not reach that fragment.
         */
        public LegalFragment_.FragmentBuilder_ titleResId(int titleResId) {
            args.putInt(TITLE_RES_ID_ARG, titleResId);
            return this;
        }

        public LegalFragment_.FragmentBuilder_ pageUrl(String pageUrl) {
            args.putString(PAGE_URL_ARG, pageUrl);
            return this;
        }

    }
}
