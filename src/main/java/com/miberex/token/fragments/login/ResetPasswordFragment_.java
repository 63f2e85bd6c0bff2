/*
 * Extends ResetPasswordFragment with the view wiring its fields depend on. onCreate registers the
 * instance with a private OnViewChangedNotifier, and onCreateView keeps the root view.
 * onViewCreated fires that notifier, so onViewChanged looks up the toolbar and both password
 * fields, binds the reset click and then runs the base setup hooks. onDestroyView drops the view
 * references again, and builder() creates instances with an arguments bundle attached.
 */
package com.miberex.token.fragments.login;

import android.os.Bundle;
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

public final class ResetPasswordFragment_
    extends ResetPasswordFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one and returns the earlier
        // one, so init_ registers into it. Putting the earlier one back afterwards leaves the
        // shared current notifier as it was before this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so any lookup in onViewChanged
        // made then yields null fields.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The superclass may supply its own view. Only when it returns null is the reset-password
        // layout inflated for the container, without attaching it.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_reset_password, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these means no view is held between onDestroyView and the next onViewCreated,
        // which binds them all again.
        contentView_ = null;
        toolbar = null;
        newPasswordView = null;
        repeatPasswordView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ResetPasswordFragment_.FragmentBuilder_ builder() {
        return new ResetPasswordFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        newPasswordView = ((TextView) hasViews.internalFindViewById(R.id.text_new_password));
        repeatPasswordView = ((TextView) hasViews.internalFindViewById(R.id.repeat_password));
        View view_reset = hasViews.internalFindViewById(R.id.reset);
        // A layout without the reset id simply gets no click handler instead of throwing a
        // NullPointerException.
        if (view_reset!= null) {
            view_reset.setOnClickListener(new View.OnClickListener() {


                                              @Override
                                              public void onClick(View view) {
                                                  resetButtonClicked();
                                              }

                                          }
            );
        }
        // These hooks run only after every field is assigned, so they can use toolbar and the
        // password views.
        setBackClickListener();
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ResetPasswordFragment_.FragmentBuilder_, ResetPasswordFragment>
    {


        @Override
        public ResetPasswordFragment build() {
            // The instance is this wiring subclass, though it is typed as ResetPasswordFragment,
            // and it carries the builder's argument bundle.
            ResetPasswordFragment_ fragment_ = new ResetPasswordFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
