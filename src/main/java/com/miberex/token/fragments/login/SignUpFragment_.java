/*
 * Extends SignUpFragment with argument injection and view wiring. During onCreate the instance
 * registers with a private OnViewChangedNotifier and copies the "code" argument into the code
 * field. onCreateView keeps the root view, and onViewCreated triggers onViewChanged, which binds
 * the eight input views, attaches the sign-up click and runs the base hooks, then initViews. The
 * FragmentBuilder_ writes the code into the bundle that injectFragmentArguments_ later reads, and
 * onDestroyView clears all view references.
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

public final class SignUpFragment_
    extends SignUpFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * This one key is shared by the builder's code method and injectFragmentArguments_, so both
     * sides must agree on it.
     */
    public final static String CODE_ARG = "code";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The private notifier is current only while init_ runs, so the registration lands in it.
        // The earlier notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, because no content view is
        // held then.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The sign-up layout is inflated only when the superclass supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_sign_up, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All ten references are released here and looked up again on the next onViewCreated.
        contentView_ = null;
        toolbar = null;
        firstNameView = null;
        lastNameView = null;
        emailView = null;
        passwordView = null;
        firstNameLayout = null;
        lastNameLayout = null;
        emailLayout = null;
        passwordLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read during onCreate, before super.onCreate, so code is set before any
        // view callback or click can read it.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SignUpFragment_.FragmentBuilder_ builder() {
        return new SignUpFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        firstNameView = ((TextInputEditText) hasViews.internalFindViewById(R.id.first_name));
        lastNameView = ((TextInputEditText) hasViews.internalFindViewById(R.id.last_name));
        emailView = ((TextInputEditText) hasViews.internalFindViewById(R.id.email));
        passwordView = ((TextInputEditText) hasViews.internalFindViewById(R.id.password));
        firstNameLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.first_name_layout));
        lastNameLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.last_name_layout));
        emailLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.email_layout));
        passwordLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.password_layout));
        View view_signUp = hasViews.internalFindViewById(R.id.sign_up);
        // With no sign_up view in the layout, no click handler is attached and signUpButtonClicked
        // cannot be reached.
        if (view_signUp!= null) {
            view_signUp.setOnClickListener(new View.OnClickListener() {


                                               @Override
                                               public void onClick(View view) {
                                                   signUpButtonClicked();
                                               }

                                           }
            );
        }
        // initViews comes after every layout is assigned above, because the validator it builds
        // holds those layouts.
        setBackClickListener();
        afterViews();
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no bundle, or a bundle without the key, code keeps its current value. For example,
        // builder().build() leaves it null, while builder().code("abc").build() makes it "abc".
        if (args_ != null) {
            if (args_.containsKey(CODE_ARG)) {
                code = args_.getString(CODE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SignUpFragment_.FragmentBuilder_, SignUpFragment>
    {


        @Override
        public SignUpFragment build() {
            SignUpFragment_ fragment_ = new SignUpFragment_();
            // Returns this wiring subclass typed as SignUpFragment; the args attached here are
            // what injectFragmentArguments_ reads in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public SignUpFragment_.FragmentBuilder_ code(String code) {
            // Returns the builder itself so calls can chain, as in builder().code(c).build().
            // Calling it again overwrites the earlier value under the same key.
            args.putString(CODE_ARG, code);
            return this;
        }

    }

}
