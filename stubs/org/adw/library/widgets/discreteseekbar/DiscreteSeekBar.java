// Stand-in for the DiscreteSeekBar widget library (not served in a version that fits): a platform seek bar whose range may
// start below zero. XML sets it with the app attributes dsb_min, dsb_max and dsb_value.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(readInt(context, attrs, "dsb_max", 100));
        setMin(readInt(context, attrs, "dsb_min", 0));
        setProgress(readInt(context, attrs, "dsb_value", 0));
    }

    private static int readInt(Context context, AttributeSet attrs, String name, int defaultValue) {
        int attr = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attr == 0) {
            return defaultValue;
        }
        TypedArray values = context.obtainStyledAttributes(attrs, new int[]{attr});
        try {
            return values.getInt(0, defaultValue);
        } finally {
            values.recycle();
        }
    }

    /**
     * Progress values are in the bar's own range, min to max.
     */
    public void setOnProgressChangeListener(final OnProgressChangeListener listener) {
        setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(DiscreteSeekBar.this);
            }
        });
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }
}
