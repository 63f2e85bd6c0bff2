/*
 * The concrete class that addInto instantiates through builder(). It wires the parent's hooks into
 * the lifecycle: onCreate calls afterInject through init_ before the parent's onCreate runs. After
 * the view is created, the notifier calls setBackClickListener. Activity results carrying
 * REQUEST_CODE_ENABLE_BLUETOOTH are routed to onEnableBluetoothResult.
 */
package com.miberex.token.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BlockOnDisabledBluetoothFragment_ extends BlockOnDisabledBluetoothFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so that registerOnViewChangedListener in init_
        // attaches to it. The previous notifier is restored afterwards so nested setups keep their
        // own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Comes before super.onCreate, so the dialog is built and Bluetooth is checked before
        // BaseFragment's onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no view is held.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout is inflated here, so contentView_ is whatever the parent returns.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after BaseFragment has made the view clickable, which leads to
        // setBackClickListener through onViewChanged.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BlockOnDisabledBluetoothFragment_.FragmentBuilder_ builder() {
        return new BlockOnDisabledBluetoothFragment_.FragmentBuilder_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Other request codes are ignored.
            case REQUEST_CODE_ENABLE_BLUETOOTH:
                onEnableBluetoothResult(resultCode);
                break;
            default:
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<BlockOnDisabledBluetoothFragment_.FragmentBuilder_, BlockOnDisabledBluetoothFragment> {

        @Override
        public BlockOnDisabledBluetoothFragment build() {
            BlockOnDisabledBluetoothFragment_ fragment_ = new BlockOnDisabledBluetoothFragment_();
            // args is the builder's bundle. This class declares no arguments, so it holds only
            // what a caller adds through the inherited builder methods.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only the back-click hook is wired, because this class injects no views and has no
        // after-views method.
        setBackClickListener();
    }

}
