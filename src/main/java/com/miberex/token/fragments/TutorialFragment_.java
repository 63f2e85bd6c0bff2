/*
 * Extends TutorialFragment so that its five int arguments are copied into inherited fields before
 * the parent's onCreate runs, and its five views are bound before the parent's init() is called.
 * During onCreate it installs its own notifier as the current one, so registering this fragment as
 * a listener attaches to that notifier. After onViewCreated the notifier calls onViewChanged,
 * which looks views up through internalFindViewById over contentView_. onDestroyView drops the
 * stored view and all view references. The nested builder puts the values into a Bundle that
 * build() passes to setArguments.
 */
package com.miberex.token.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miberex.token.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TutorialFragment_ extends com.miberex.token.fragments.TutorialFragment
        implements HasViews, OnViewChangedListener {

    public static final String BACKGROUND_GRADIENT_ARG = "backgroundGradient";
    public static final String ICON_ARG = "icon";
    public static final String TITLE_STR_ARG = "titleStr";
    public static final String DESCRIPTION_STR_ARG = "descriptionStr";
    public static final String STEP_STR_ARG = "stepStr";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this object with whichever notifier is current, so its own must be
        // swapped in first; the previous one is restored at the end so later registrations do not
        // land on this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the parent already sees the argument values in its fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null before onCreateView and after onDestroyView, so a lookup made outside the
        // view's lifetime gets null rather than a stale view.
        return (contentView_ == null)? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes precedence; the layout is inflated only when the
        // parent returns null, with attachToRoot false because the fragment manager adds the view
        // to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_tutorial, container, false);
        }

        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With contentView_ cleared, lookups return null until a new view is created.
        contentView_ = null;
        tutorialLayout = null;
        tutorialIcon = null;
        tutorialTitleView = null;
        tutorialDescView = null;
        tutorialStepView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, then triggers onViewChanged, which binds the
        // views and calls init().
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TutorialFragment_.FragmentBuilder_ builder() {
        return new TutorialFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null; init() is called only after all
        // five lookups are done.
        tutorialLayout = ((ViewGroup) hasViews.internalFindViewById(R.id.layout_tutorial));
        tutorialIcon = ((ImageView) hasViews.internalFindViewById(R.id.img_tutorial_icon));
        tutorialTitleView = ((TextView) hasViews.internalFindViewById(R.id.text_tutorial_title));
        tutorialDescView = ((TextView) hasViews.internalFindViewById(R.id.text_tutorial_desc));
        tutorialStepView = ((TextView) hasViews.internalFindViewById(R.id.text_tutorial_step));
        init();
    }

    /**
     * With no arguments Bundle, or with a key absent, the matching field keeps its current value.
     * For example, a Bundle holding only icon changes icon and leaves the other four as they were.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(BACKGROUND_GRADIENT_ARG)) {
                backgroundGradient = args_.getInt(BACKGROUND_GRADIENT_ARG);
            }
            if (args_.containsKey(ICON_ARG)) {
                icon = args_.getInt(ICON_ARG);
            }
            if (args_.containsKey(TITLE_STR_ARG)) {
                titleStr = args_.getInt(TITLE_STR_ARG);
            }
            if (args_.containsKey(DESCRIPTION_STR_ARG)) {
                descriptionStr = args_.getInt(DESCRIPTION_STR_ARG);
            }
            if (args_.containsKey(STEP_STR_ARG)) {
                stepStr = args_.getInt(STEP_STR_ARG);
            }
        }
    }

    /**
     * Each setter writes one int under its key into the inherited args Bundle and returns the
     * builder for chaining; calling a setter twice keeps the last value.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<TutorialFragment_.FragmentBuilder_, com.miberex.token.fragments.TutorialFragment> {


        @Override
        public com.miberex.token.fragments.TutorialFragment build() {
            // The subclass is created so that the argument and view handling above takes effect.
            TutorialFragment_ fragment_ = new TutorialFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ backgroundGradient(int backgroundGradient) {
            args.putInt(BACKGROUND_GRADIENT_ARG, backgroundGradient);
            return this;
        }

        public FragmentBuilder_ icon(int icon) {
            args.putInt(ICON_ARG, icon);
            return this;
        }

        public FragmentBuilder_ titleStr(int titleStr) {
            args.putInt(TITLE_STR_ARG, titleStr);
            return this;
        }

        public FragmentBuilder_ descriptionStr(int descriptionStr) {
            args.putInt(DESCRIPTION_STR_ARG, descriptionStr);
            return this;
        }

        public FragmentBuilder_ stepStr(int stepStr) {
            args.putInt(STEP_STR_ARG, stepStr);
            return this;
        }

    }

}
