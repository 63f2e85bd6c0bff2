/*
 * Subclass that puts EditProfileFragment on screen. It provides the profile layout and binds the
 * toolbar and the eight annotated views by id once the view exists. It then runs
 * setBackClickListener, afterViews and initEditProfileFragment, and it nulls those references when
 * the view is destroyed. A nested builder returns instances of this subclass with arguments
 * attached.
 */
package com.miberex.token.fragments.profile;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miberex.token.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditProfileFragment_
        extends EditProfileFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's own notifier is the current one during init_ and super.onCreate, so the
        // listener registration in init_ goes to it. The earlier notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups return null whenever no content view is held, both before creation and after
        // destruction.
        if (contentView_ == null) {
            return null;
        }
        return ((T) (contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is used if it supplies one. Otherwise the profile layout is inflated
        // without being attached, because the fragment manager does the attaching.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the bound views lets getProfile's response handler see a null firstNameView. A
        // response that arrives after the view is gone then skips the form.
        contentView_ = null;
        toolbar = null;
        firstNameView = null;
        lastNameView = null;
        emailView = null;
        phoneView = null;
        firstNameLayout = null;
        lastNameLayout = null;
        emailLayout = null;
        phoneLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs only after super.onViewCreated has completed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EditProfileFragment_.FragmentBuilder_ builder() {
        return new EditProfileFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binding comes before initEditProfileFragment, which writes to the fields right away and
        // registers the layouts with the validator.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        firstNameView = ((TextInputEditText) hasViews.internalFindViewById(R.id.first_name));
        lastNameView = ((TextInputEditText) hasViews.internalFindViewById(R.id.last_name));
        emailView = ((TextInputEditText) hasViews.internalFindViewById(R.id.email));
        phoneView = ((TextInputEditText) hasViews.internalFindViewById(R.id.phone));
        firstNameLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.first_name_layout));
        lastNameLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.last_name_layout));
        emailLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.email_layout));
        phoneLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.phone_layout));
        setBackClickListener();
        afterViews();
        initEditProfileFragment();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<EditProfileFragment_.FragmentBuilder_, EditProfileFragment> {

        @Override
        public EditProfileFragment build() {
            // Building this subclass, not the base class, is what makes the view binding happen.
            // The builder's args become the fragment's arguments.
            EditProfileFragment_ fragment_ = new EditProfileFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
