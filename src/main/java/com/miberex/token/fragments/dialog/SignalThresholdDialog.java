/*
 * Lets the user choose the minimum RSSI level used by the BLE options, through a discrete seek
 * bar. The bar starts at the value stored in Prefs, and a label beside it shows the current value
 * as the bar moves. OK writes the bar's progress back to Prefs, while Cancel closes without
 * saving.
 */
package com.miberex.token.fragments.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.miberex.token.App;
import com.miberex.token.R;
import com.miberex.token.util.Prefs;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class SignalThresholdDialog extends DialogFragment {
    private DiscreteSeekBar seekBar;
    private TextView rssiValue;

    public void show(FragmentManager fm) {
        // Set before showing so a back press cannot close the dialog; only the two buttons close
        // it.
        setCancelable(false);
        show(fm, "signal");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(initializeView())
                .setTitle(R.string.signal_threshold)
                .setPositiveButton(App.getApp().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the bar's progress at the moment of the click, so whatever the
                        // label shows at that point is what gets stored.
                        Prefs.getInstance().getBleOptions().setMinRssiLevel(seekBar.getProgress());
                    }
                })
                .setNegativeButton(App.getApp().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    // Left empty because AlertDialog already closes the dialog after any button
                    // click; nothing is written.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();

        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    private View initializeView() {
        // Inflated with no parent because setView places it inside the dialog's own layout.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_signal_threshold, null);

        seekBar = ((DiscreteSeekBar) view.findViewById(R.id.seekbar_signal));
        // Restores the stored level so the bar opens on the current setting.
        seekBar.setProgress(Prefs.getInstance().getBleOptions().getMinRssiLevel());

        rssiValue = (TextView) view.findViewById(R.id.text_rssi_value);
        // Set by hand because the change listener is attached after setProgress and so did not run
        // for the initial value.
        rssiValue.setText(String.valueOf(seekBar.getProgress()));

        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // fromUser is ignored, so changes made by code also update the label.
                rssiValue.setText(String.valueOf(value));
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });

        return view;
    }
}
