/*
 * Concrete subclass of ProfileUpdateFragment that binds its eight view fields plus the toolbar and
 * the sign-up click, and injects the socialType argument. onCreate registers this instance on its
 * own notifier and copies socialType from the arguments. onCreateView inflates fragment_sign_up
 * when the base supplies no view. onViewCreated then triggers onViewChanged, which assigns every
 * view, wires sign-up, and runs afterViews and then initViews. The builder stores only socialType;
 * the AuthRequest is added separately through setRequest on the built fragment.
 */
package com.miberex.token.fragments.login;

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

public final class ProfileUpdateFragment_
        extends ProfileUpdateFragment
        implements HasViews, OnViewChangedListener {

    /**
     * FragmentBuilder_.socialType writes the argument under this key and injectFragmentArguments_
     * reads it.
     */
    public static final String SOCIAL_TYPE_ARG = "socialType";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same swap and restore around init_, so the registration lands on onViewChangedNotifier_
        // only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the framework attaches the returned view itself.
            contentView_ = inflater.inflate(R.layout.fragment_sign_up, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        toolbar = null;
        firstNameView = null;
        lastNameView = null;
        emailView = null;
        passwordView = null;
        firstNameLayout = null;
        lastNameLayout = null;
        emailLayout = null;
        // Clears each bound view so the destroyed view tree is not held; a new view assigns them
        // again in onViewChanged.
        passwordLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs in onCreate, before any view exists, so socialType is set by the time the sign-up
        // click reads it.
        injectFragmentArguments_();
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
        firstNameView = (TextInputEditText) hasViews.internalFindViewById(R.id.first_name);
        lastNameView = (TextInputEditText) hasViews.internalFindViewById(R.id.last_name);
        emailView = (TextInputEditText) hasViews.internalFindViewById(R.id.email);
        passwordView = (TextInputEditText) hasViews.internalFindViewById(R.id.password);
        firstNameLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.first_name_layout);
        lastNameLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.last_name_layout);
        emailLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.email_layout);
        passwordLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.password_layout);
        View view_sign_up = hasViews.internalFindViewById(R.id.sign_up);
        if (view_sign_up != null) {
            view_sign_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProfileUpdateFragment_.this.onSignUpClick();
                }
            });
        }
        // initViews comes last because it dereferences passwordLayout, the three text views and
        // the three validated layouts, all assigned above.
        setBackClickListener();
        afterViews();
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Missing arguments or a missing key leave socialType unchanged, which is null for a fresh
        // instance.
        if (args != null) {
            if (args.containsKey(SOCIAL_TYPE_ARG)) {
                socialType = args.getString(SOCIAL_TYPE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, ProfileUpdateFragment> {


        @Override
        public ProfileUpdateFragment build() {
            ProfileUpdateFragment_ fragment_ = new ProfileUpdateFragment_();
            // setRequest later writes into this same bundle through getArguments, alongside the
            // socialType entry.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ socialType(String socialType) {
            // Written under SOCIAL_TYPE_ARG, and the switch in onSignUpClick must match it
            // exactly, case included.
            args.putString(SOCIAL_TYPE_ARG, socialType);
            return this;
        }
    }
}
