/*
 * Extends SendCodeFragment so that its annotated fields and handlers get wired. onCreate registers
 * the instance with its own OnViewChangedNotifier, and onCreateView keeps the root view.
 * onViewCreated triggers onViewChanged, which binds the toolbar, phone field and layout and
 * attaches the send click, then runs the base hooks and init in that order. onDestroyView clears
 * the references, and builder() creates instances with an arguments bundle.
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

public final class SendCodeFragment_
    extends SendCodeFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance's notifier becomes the current one only while init_ registers this
        // listener. The earlier notifier is then put back, so the shared current notifier is
        // unchanged once the call ends.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Yields null whenever no content view is held, which is before onCreateView and after
        // onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The inflated send-code layout is only a fallback, used when the superclass returns no
        // view of its own.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_send_code, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These are nulled so that no view outlives onDestroyView. The next onViewCreated looks
        // them all up again.
        contentView_ = null;
        toolbar = null;
        phoneView = null;
        phoneLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SendCodeFragment_.FragmentBuilder_ builder() {
        return new SendCodeFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        phoneView = ((TextInputEditText) hasViews.internalFindViewById(R.id.phone));
        phoneLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.phone_layout));
        View view_btnSend = hasViews.internalFindViewById(R.id.btn_send);
        // Without a btn_send view in the layout, no click handler is set and onSendClick cannot be
        // reached.
        if (view_btnSend!= null) {
            view_btnSend.setOnClickListener(new View.OnClickListener() {


                                                @Override
                                                public void onClick(View view) {
                                                    onSendClick();
                                                }

                                            }
            );
        }
        // The order matters here. init calls phoneView.requestFocus and builds the validator from
        // phoneLayout, so it must come after both are assigned above.
        setBackClickListener();
        afterViews();
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SendCodeFragment_.FragmentBuilder_, SendCodeFragment>
    {


        @Override
        public SendCodeFragment build() {
            // Returns this wiring subclass typed as SendCodeFragment, with the builder's argument
            // bundle attached.
            SendCodeFragment_ fragment_ = new SendCodeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
