/*
 * Screen for picking a date range. It shows a from date and a to date, lets the user change each
 * with a DatePickerDialog, and returns both as millisecond timestamps in the result intent when
 * the range is valid. The dates arrive as extras, survive recreation through instance state, and
 * default to the current time when zero. The back arrow cancels; the search item either finishes
 * with RESULT_OK or shows an error dialog.
 */
package com.miberex.token.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.widget.DatePicker;
import android.widget.TextView;

import com.miberex.token.R;
import com.miberex.token.fragments.dialog.MessageDialog;
import com.miberex.token.util.ToolbarUtils;

import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pick_date)
@OptionsMenu(R.menu.menu_pick_date)
public class PickDateActivity extends BaseActivity {

    /**
     * Keys under which the chosen timestamps are returned to the caller.
     */
    public static final String RESULT_FROM_DATE = "activities.PickDateActivity.RESULT_FROM_DATE";
    public static final String RESULT_TO_DATE = "activities.PickDateActivity.RESULT_TO_DATE";

    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;

    @ViewById(R.id.from_date)
    protected TextView fromDateView;

    @ViewById(R.id.to_date)
    protected TextView toDateView;

    @Extra
    @InstanceState
    protected long fromDate;

    @Extra
    @InstanceState
    protected long toDate;

    /**
     * Shared by both pickers. showDatePicker loads the shown date into it, and the listener then
     * overwrites the date and time fields. Fields that set() does not touch, such as milliseconds,
     * keep the values of the shown date.
     */
    private Calendar calendar = Calendar.getInstance();

    @AfterViews
    protected void afterViewInit() {
        ToolbarUtils.setDisplayHomeAsUpEnabled(this, toolbar, R.drawable.ic_back_button);

        // Zero is read as unset, whether it came from missing extras or missing state; each unset
        // field is replaced by its own read of the current time.
        if (fromDate == 0) fromDate = System.currentTimeMillis();
        if (toDate == 0) toDate = System.currentTimeMillis();

        showDate(fromDateView, fromDate);
        showDate(toDateView, toDate);
    }

    @OptionsItem(android.R.id.home)
    protected void backButtonClicked() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @OptionsItem(R.id.search)
    protected void searchButtonClicked() {
        // Valid only if the end is strictly after the start; equal timestamps fail.
        if (isDateIntervalValid(fromDate, toDate)) {
            Intent intent = new Intent();
            intent.putExtra(RESULT_FROM_DATE, fromDate);
            intent.putExtra(RESULT_TO_DATE, toDate);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            new MessageDialog().message(R.string.alert_date_incorrect)
                    .show(getFragmentManager());
        }
    }

    @Click(R.id.from)
    protected void fromButtonClicked() {
        showDatePicker(R.string.from, fromDate, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // A start date begins at midnight, 00:00:00, of the chosen day.
                calendar.set(year, month, dayOfMonth, 0, 0, 0);
                fromDate = calendar.getTimeInMillis();
                showDate(fromDateView, fromDate);
            }
        });
    }

    @Click(R.id.to)
    protected void toButtonClicked() {
        showDatePicker(R.string.to, toDate, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // An end date runs to 23:59:59, so picking the same day for both gives a valid
                // range of nearly a full day.
                calendar.set(year, month, dayOfMonth, 23, 59, 59);
                toDate = calendar.getTimeInMillis();
                showDate(toDateView, toDate);
            }
        });
    }

    private void showDatePicker(@StringRes int titleResId, long viewDate,
                                DatePickerDialog.OnDateSetListener listener) {
        calendar.setTimeInMillis(viewDate);
        new DatePickerDialog(this, listener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showDate(TextView textView, long date) {
        // Flags 0 asks DateUtils for its default formatting of the timestamp.
        textView.setText(DateUtils.formatDateTime(this, date, 0));
    }

    private boolean isDateIntervalValid(long fromDate, long toDate) {
        return toDate > fromDate;
    }

}
