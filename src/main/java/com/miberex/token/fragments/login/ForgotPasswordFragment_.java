/*
 * Concrete subclass of ForgotPasswordFragment that binds its annotated views and the send click.
 * onCreate registers this instance for view-change events on its own notifier. onCreateView
 * inflates fragment_forgot_password when the base supplies no view. onViewCreated then calls
 * onViewChanged, which assigns toolbar, emailView and emailLayout, wires the send button, and runs
 * afterViews followed by initForgotPasswordFragment. onDestroyView clears the bound references,
 * and the builder takes no arguments of its own.
 */
package com.miberex.token.fragments.login;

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

public final class ForgotPasswordFragment_
        extends ForgotPasswordFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's during init_, so the registration
        // made there lands on onViewChangedNotifier_. The previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null when no view exists yet or after onDestroyView.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the framework adds the returned view to the container.
            contentView_ = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        toolbar = null;
        emailView = null;
        // Nulling the bound views stops the fragment from holding the destroyed view tree.
        // onViewChanged assigns them again when a new view is created.
        emailLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        emailView = (EditText) hasViews.internalFindViewById(R.id.email);
        emailLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.email_layout);
        View view_send = hasViews.internalFindViewById(R.id.send);
        if (view_send != null) {
            view_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ForgotPasswordFragment_.this.onSendClick();
                }
            });
        }
        setBackClickListener();
        afterViews();
        // Runs last because it adds emailLayout to the validator, which needs the field already
        // assigned.
        initForgotPasswordFragment();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, ForgotPasswordFragment> {

        @Override
        public ForgotPasswordFragment build() {
            ForgotPasswordFragment_ fragment_ = new ForgotPasswordFragment_();
            // No builder method here adds arguments, so this bundle holds only what the base
            // FragmentBuilder put in.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
