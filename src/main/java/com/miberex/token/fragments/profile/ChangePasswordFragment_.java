/*
 * Subclass that puts ChangePasswordFragment on screen. It supplies the layout and finds each
 * annotated view by id once the view exists. It then runs the base setup and
 * initChangePasswordFragment in that order, and it clears those references again when the view is
 * destroyed. A nested builder creates instances of this subclass with arguments attached.
 */
package com.miberex.token.fragments.profile;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.miberex.token.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChangePasswordFragment_
        extends ChangePasswordFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made the current one during init_ and super.onCreate, so the
        // registration in init_ goes to this fragment's own notifier. The previous notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView, and after onDestroyView, there is no content view, so every lookup
        // yields null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) (contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes priority. The layout is inflated only when that returns
        // null, with attachToRoot false, because the fragment manager adds the view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_change_password, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every bound reference is dropped so the fragment keeps no views of a destroyed layout. A
        // new view is bound again through onViewChanged.
        contentView_ = null;
        toolbar = null;
        textCurrentPassword = null;
        textNewPassword = null;
        textConfirmNewPassword = null;
        textCurrentPasswordLayout = null;
        textNewPasswordLayout = null;
        textConfirmPasswordLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged on this fragment fires only after super.onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ChangePasswordFragment_.FragmentBuilder_ builder() {
        return new ChangePasswordFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The views are looked up before the setup calls, because initChangePasswordFragment hands
        // the fields and layouts to the validator and the change detector.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        textCurrentPassword = ((EditText) hasViews.internalFindViewById(R.id.text_current_password));
        textNewPassword = ((EditText) hasViews.internalFindViewById(R.id.text_new_password));
        textConfirmNewPassword = ((EditText) hasViews.internalFindViewById(R.id.text_password_confirmation));
        textCurrentPasswordLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.text_current_password_layout));
        textNewPasswordLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.text_new_password_layout));
        textConfirmPasswordLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.text_password_confirmation_layout));
        setBackClickListener();
        afterViews();
        initChangePasswordFragment();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<ChangePasswordFragment_.FragmentBuilder_, ChangePasswordFragment> {

        @Override
        public ChangePasswordFragment build() {
            // The subclass is instantiated so that the view binding above takes effect. The
            // builder's collected args become the fragment's arguments.
            ChangePasswordFragment_ fragment_ = new ChangePasswordFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
