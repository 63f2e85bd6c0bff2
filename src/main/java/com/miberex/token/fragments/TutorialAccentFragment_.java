/*
 * The concrete class behind TutorialAccentFragment. In onCreate it copies six int arguments into
 * the inherited fields and accentStr. It inflates fragment_tutorial_accent when the parent returns
 * no view. Once the view exists, it looks up all six views and calls init(), which reaches the
 * overriding afterView: the base fields are filled first, then the accent. The nested builder
 * writes the arguments under these same keys.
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

public final class TutorialAccentFragment_ extends TutorialAccentFragment implements HasViews, OnViewChangedListener {

    /**
     * Each key equals its field name and is used both by the builder setters and by
     * injectFragmentArguments_, so a key must change in both places or that argument is silently
     * dropped.
     */
    public final static String ICON_ARG = "icon";
    public final static String TITLE_STR_ARG = "titleStr";
    public final static String DESCRIPTION_STR_ARG = "descriptionStr";
    public final static String STEP_STR_ARG = "stepStr";
    public final static String ACCENT_STR_ARG = "accentStr";
    public final static String BACKGROUND_GRADIENT_ARG = "backgroundGradient";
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
        if (contentView_ == null) {
            // Inflates this subclass's own layout rather than the base fragment_tutorial. That
            // layout must therefore contain the five base ids as well as the accent id.
            contentView_ = inflater.inflate(R.layout.fragment_tutorial_accent, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // All six view references are cleared, the five inherited ones as well as the accent view,
        // so a fragment kept without its view holds none of the old hierarchy.
        tutorialLayout = null;
        tutorialIcon = null;
        tutorialTitleView = null;
        tutorialDescView = null;
        tutorialStepView = null;
        tutorialAccentView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The arguments are copied during onCreate, so every field is set before init() reads them
        // after the view is created.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies only after the parent's onViewCreated, so the view exists when onViewChanged
        // looks up ids in contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TutorialAccentFragment_.FragmentBuilder_ builder() {
        return new TutorialAccentFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // afterView uses every one of these references without a null check, so each id must
        // resolve in the inflated layout.
        tutorialLayout = (ViewGroup) hasViews.internalFindViewById(R.id.layout_tutorial);
        tutorialIcon = (ImageView) hasViews.internalFindViewById(R.id.img_tutorial_icon);
        tutorialTitleView = (TextView) hasViews.internalFindViewById(R.id.text_tutorial_title);
        tutorialDescView = (TextView) hasViews.internalFindViewById(R.id.text_tutorial_desc);
        tutorialStepView = (TextView) hasViews.internalFindViewById(R.id.text_tutorial_step);
        tutorialAccentView = (TextView) hasViews.internalFindViewById(R.id.text_tutorial_accent);
        // init() calls afterView, which is overridden in TutorialAccentFragment. The base part
        // sets the background, icon and three texts, then the accent text is set.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // A key that is absent leaves its field at 0. For example, a page built without
            // backgroundGradient passes 0 to setBackgroundResource.
            if (args.containsKey(BACKGROUND_GRADIENT_ARG)) {
                backgroundGradient = args.getInt(BACKGROUND_GRADIENT_ARG);
            }
            if (args.containsKey(ICON_ARG)) {
                icon = args.getInt(ICON_ARG);
            }
            if (args.containsKey(TITLE_STR_ARG)) {
                titleStr = args.getInt(TITLE_STR_ARG);
            }
            if (args.containsKey(DESCRIPTION_STR_ARG)) {
                descriptionStr = args.getInt(DESCRIPTION_STR_ARG);
            }
            if (args.containsKey(STEP_STR_ARG)) {
                stepStr = args.getInt(STEP_STR_ARG);
            }
            if (args.containsKey(ACCENT_STR_ARG)) {
                accentStr = args.getInt(ACCENT_STR_ARG);
            }
        }
    }

    /**
     * Every setter stores an int in the shared args bundle under the matching key and returns the
     * builder for chaining, for example builder().icon(i).titleStr(t).accentStr(a).build().
     * build() attaches the bundle to a new TutorialAccentFragment_.
     */
    @SuppressWarnings("unchecked")
    public static class FragmentBuilder_ extends FragmentBuilder<TutorialAccentFragment_.FragmentBuilder_, TutorialAccentFragment> {

        @Override
        public TutorialAccentFragment build() {
            // Instantiates the concrete subclass, because only it copies the arguments and binds
            // the views.
            TutorialAccentFragment_ fragment_ = new TutorialAccentFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public TutorialAccentFragment_.FragmentBuilder_ backgroundGradient(int backgroundGradient) {
            args.putInt(BACKGROUND_GRADIENT_ARG, backgroundGradient);
            return this;
        }

        public TutorialAccentFragment_.FragmentBuilder_ icon(int icon) {
            args.putInt(ICON_ARG, icon);
            return this;
        }

        public TutorialAccentFragment_.FragmentBuilder_ titleStr(int titleStr) {
            args.putInt(TITLE_STR_ARG, titleStr);
            return this;
        }

        public TutorialAccentFragment_.FragmentBuilder_ descriptionStr(int descriptionStr) {
            args.putInt(DESCRIPTION_STR_ARG, descriptionStr);
            return this;
        }

        public TutorialAccentFragment_.FragmentBuilder_ stepStr(int stepStr) {
            args.putInt(STEP_STR_ARG, stepStr);
            return this;
        }

        public TutorialAccentFragment_.FragmentBuilder_ accentStr(int accentStr) {
            args.putInt(ACCENT_STR_ARG, accentStr);
            return this;
        }

    }
}
