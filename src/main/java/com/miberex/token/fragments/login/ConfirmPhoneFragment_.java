/*
 * Concrete subclass of ConfirmPhoneFragment that performs the view binding, click wiring and
 * argument and resource injection its annotations call for. onCreate injects the resend text and
 * the phone number from the arguments. onCreateView inflates the layout when the base returns no
 * view. onViewCreated then triggers onViewChanged, which looks up each view, attaches the click
 * handlers and runs afterViews and init in that order. onDestroyView drops the view references,
 * which also ends a running resend countdown. builder creates instances with the phone number
 * stored in the arguments.
 */
package com.miberex.token.fragments.login;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miberex.token.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConfirmPhoneFragment_
        extends ConfirmPhoneFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Bundle key written by FragmentBuilder_.phoneNumber and read by injectFragmentArguments_.
     */
    public static final String PHONE_NUMBER_ARG = "phoneNumber";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier while init_ registers the listener, then restores the
        // previous one, so the registration is recorded on onViewChangedNotifier_ only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups made then leave the
        // fields null.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Fallback when the base class supplies no view. attachToRoot is false because the
            // framework adds the returned view to the container itself.
            contentView_ = inflater.inflate(R.layout.fragment_confirm_phone, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these releases the old view tree while the fragment lives on. It also makes the
        // countdown runnable see a null resendCodeView and stop.
        contentView_ = null;
        toolbar = null;
        codeView = null;
        codeLayout = null;
        resendCodeView = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Read in onCreate, before any view exists, so the countdown can format it from its first
        // tick.
        resendText = resources_.getString(R.string.title_resend_code_in);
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
        codeView = (TextInputEditText) hasViews.internalFindViewById(R.id.confirmation_code);
        codeLayout = (TextInputLayout) hasViews.internalFindViewById(R.id.confirmation_code_layout);
        resendCodeView = (TextView) hasViews.internalFindViewById(R.id.btn_resend_code);
        View view_btn_verify = hasViews.internalFindViewById(R.id.btn_verify);
        if (view_btn_verify != null) {
            view_btn_verify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConfirmPhoneFragment_.this.onVerifyClick();
                }
            });
        }
        if (resendCodeView != null) {
            resendCodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConfirmPhoneFragment_.this.onResendClicked();
                }
            });
        }
        // setBackClickListener and afterViews run first, then init. init dereferences codeLayout,
        // codeView and resendCodeView, so every field must already be assigned above.
        setBackClickListener();
        afterViews();
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments, or no phone key, phoneNumber keeps its previous value (null for a new
        // instance).
        if (args != null) {
            if (args.containsKey(PHONE_NUMBER_ARG)) {
                phoneNumber = args.getString(PHONE_NUMBER_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, ConfirmPhoneFragment> {



        @Override
        public ConfirmPhoneFragment build() {
            ConfirmPhoneFragment_ fragment_ = new ConfirmPhoneFragment_();
            // Fragment arguments are kept by the framework across recreation, which is how
            // phoneNumber is injected again after a restore.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ phoneNumber(String phoneNumber) {
            args.putString(PHONE_NUMBER_ARG, phoneNumber);
            return this;
        }
    }
}
