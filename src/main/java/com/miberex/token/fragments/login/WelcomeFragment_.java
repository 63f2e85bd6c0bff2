/*
 * Subclass of WelcomeFragment that inflates its layout, binds its views and click handlers, and
 * then runs afterViewInit. onCreate registers this fragment with its own OnViewChangedNotifier;
 * onViewCreated fires that notifier, which calls onViewChanged to look up views through
 * internalFindViewById against the stored content view. onDestroyView drops the content view and
 * bound views, so the next view creation starts from fresh lookups. Instances come from builder(),
 * which applies the fragment arguments.
 */
package com.miberex.token.fragments.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.login.widget.LoginButton;
import com.miberex.token.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WelcomeFragment_
    extends WelcomeFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The private notifier is installed only while init_ registers this fragment, then the
        // previous one is restored, so registration lands on this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has run or after onDestroyView, when no content view is
        // held.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating fragment_welcome when the superclass supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_welcome, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing these references stops the fragment from holding on to a destroyed view
        // hierarchy.
        contentView_ = null;
        facebookButton = null;
        termsOfServiceView = null;
        privacyPolicyView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WelcomeFragment_.FragmentBuilder_ builder() {
        return new WelcomeFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views absent from the layout come back null, and each click listener below is attached
        // only when its view exists.
        facebookButton = ((LoginButton) hasViews.internalFindViewById(R.id.facebook));
        termsOfServiceView = ((TextView) hasViews.internalFindViewById(R.id.terms_of_service));
        privacyPolicyView = ((TextView) hasViews.internalFindViewById(R.id.privacy_policy));
        View view_sign_in = hasViews.internalFindViewById(R.id.sign_in);
        View view_sign_up = hasViews.internalFindViewById(R.id.sign_up);
        View view_google_button = hasViews.internalFindViewById(R.id.btn_google);
        View view_facebook_button = hasViews.internalFindViewById(R.id.btn_facebook);
        if (view_sign_in!= null) {
            view_sign_in.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {

                    WelcomeFragment_.this.onSignInClick();
                }

            }
            );
        }
        if (view_sign_up!= null) {
            view_sign_up.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {

                    WelcomeFragment_.this.onSignUpClick();
                }

            }
            );
        }
        if (view_google_button!= null) {
            view_google_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {

                    WelcomeFragment_.this.onGoogleButtonClick();
                }

            }
            );
        }
        if (view_facebook_button!= null) {
            view_facebook_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {

                    WelcomeFragment_.this.onFacebookButtonClick();
                }

            }
            );
        }
        if (termsOfServiceView!= null) {
            termsOfServiceView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {

                    WelcomeFragment_.this.onTermsClick();
                }

            }
            );
        }
        if (privacyPolicyView!= null) {
            privacyPolicyView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {

                    WelcomeFragment_.this.onPrivacyPolicyClick();
                }

            }
            );
        }
        // Runs after every binding above, so afterViewInit can use the bound views and the
        // Facebook button.
        setBackClickListener();
        afterViewInit();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<WelcomeFragment_.FragmentBuilder_, WelcomeFragment>
    {


        @Override
        public WelcomeFragment build() {
            // Builds the binding subclass rather than the base fragment, and applies the arguments
            // gathered by the builder.
            WelcomeFragment_ fragment_ = new WelcomeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
