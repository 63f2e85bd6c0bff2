/*
 * Extends SignInFragment with the view wiring its fields and click handlers need. onCreate
 * registers the instance with a private OnViewChangedNotifier, and onCreateView keeps the root
 * view so internalFindViewById can search it. When onViewCreated fires the notifier, onViewChanged
 * binds the toolbar, the email and password fields and their layouts, and the forgot-password
 * link. It then attaches the two click handlers and runs the base hooks followed by afterViewInit.
 * onDestroyView releases every reference, and builder() creates instances with an arguments
 * bundle.
 */
package com.miberex.token.fragments.login;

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

public final class SignInFragment_
    extends SignInFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The private notifier is current only while init_ registers this listener into it. The
        // earlier notifier is restored right after super.onCreate, leaving shared state as it was
        // found.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no content view is held, so the bindings in onViewChanged are only
        // meaningful after onCreateView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The superclass view wins if there is one; otherwise the sign-in layout is inflated for
        // the container without attaching it.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_sign_in, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every bound view is dropped here, and the next onViewCreated runs onViewChanged again to
        // rebind them.
        contentView_ = null;
        toolbar = null;
        forgotPasswordView = null;
        emailView = null;
        passwordView = null;
        emailLayout = null;
        passwordLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SignInFragment_.FragmentBuilder_ builder() {
        return new SignInFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        forgotPasswordView = ((TextView) hasViews.internalFindViewById(R.id.forgot_password));
        emailView = ((TextInputEditText) hasViews.internalFindViewById(R.id.email));
        passwordView = ((TextInputEditText) hasViews.internalFindViewById(R.id.password));
        emailLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.email_layout));
        passwordLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.password_layout));
        View view_signIn = hasViews.internalFindViewById(R.id.sign_in);
        // A missing sign_in view just leaves signInButtonClicked unreachable, with no exception.
        if (view_signIn!= null) {
            view_signIn.setOnClickListener(new View.OnClickListener() {


                                               @Override
                                               public void onClick(View view) {
                                                   signInButtonClicked();
                                               }

                                           }
            );
        }
        // forgotPasswordView is both a bound field and a click target, so the field assigned just
        // above is reused rather than looked up a second time.
        if (forgotPasswordView!= null) {
            forgotPasswordView.setOnClickListener(new View.OnClickListener() {


                                                      @Override
                                                      public void onClick(View view) {
                                                          onForgotPasswordClick();
                                                      }

                                                  }
            );
        }
        // afterViewInit runs last because it uses forgotPasswordView and the two layouts; running
        // it before the bindings above would hit null fields.
        setBackClickListener();
        afterViews();
        afterViewInit();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SignInFragment_.FragmentBuilder_, SignInFragment>
    {


        @Override
        public SignInFragment build() {
            // Returns this wiring subclass typed as SignInFragment, with the builder's argument
            // bundle attached.
            SignInFragment_ fragment_ = new SignInFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
