/*
 * Extends TransactionListActivity to bind its views, inflate its options menu, dispatch menu
 * items, save and restore the date range, and turn the picker's activity result into a
 * dateRangePicked call; it also provides an intent builder for opening the screen. onCreate
 * restores fromDate and toDate through init_ before super.onCreate. setContentView then fires
 * onViewChanged, which fills the view fields and calls afterViewInit. Because the dates are
 * restored first, afterViewInit keeps a restored range instead of applying defaults.
 */
package com.miberex.token.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miberex.token.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TransactionListActivity_
  extends TransactionListActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * The picker's result keys, the same ones dateRangePicked's annotations name.
   */
  public final static String ACTIVITIES_PICK_DATE_ACTIVITY_RESULTFROMDATE_EXTRA = PickDateActivity.RESULT_FROM_DATE;
  public final static String ACTIVITIES_PICK_DATE_ACTIVITY_RESULTTODATE_EXTRA = PickDateActivity.RESULT_TO_DATE;
  /**
   * Notifier owned by this instance; the setContentView overloads fire it to rerun the view
   * lookup.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Registration in init_ targets the current notifier, so this instance's notifier is installed
    // for that call and the previous one put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // View binding and afterViewInit happen here, after the parent's onCreate and after the dates
    // were restored.
    setContentView(R.layout.activity_transaction_list);
  }

  @Override
  public<T extends View> T internalFindViewById(int id) {
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Must run before setContentView, since afterViewInit reads fromDate to choose between the
    // restored range and the defaults.
    restoreSavedInstanceState_(savedInstanceState);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static TransactionListActivity_.IntentBuilder_ intent(Context context) {
    return new TransactionListActivity_.IntentBuilder_(context);
  }

  public static TransactionListActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new TransactionListActivity_.IntentBuilder_(fragment);
  }

  public static TransactionListActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new TransactionListActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // An ID absent from the layout leaves its field null; afterViewInit uses toolbar,
    // refreshLayout and recyclerView directly.
    toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
    recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.transaction_list));
    progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progress_bar));
    textPlaceholder = ((TextView) hasViews.internalFindViewById(R.id.text_placeholder));
    refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.refresh_layout));
    afterViewInit();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The inflated items reach onOptionsItemSelected, where pick_date opens the date picker.
    getMenuInflater().inflate(R.menu.menu_transaction_list, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Both known items are consumed; any other item falls through to the parent.
    switch (item.getItemId()) {
      case android.R.id.home:
        backButtonClicked();
        return true;
      case R.id.pick_date:
        pickDateButtonClicked();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // These keys must match the ones read in restoreSavedInstanceState_, or the range is lost on
    // recreation.
    savedInstanceState.putLong("fromDate", fromDate);
    savedInstanceState.putLong("toDate", toDate);
  }

  private void restoreSavedInstanceState_(Bundle savedInstanceState) {
    // A first launch has no bundle, so both dates stay 0 and afterViewInit applies the defaults.
    if (savedInstanceState == null) {
      return ;
    }
    // getLong returns 0 for a missing key, which afterViewInit treats as unset.
    this.fromDate = savedInstanceState.getLong("fromDate");
    this.toDate = savedInstanceState.getLong("toDate");
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The parent still sees every result; only the picker's request code is dispatched here.
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case REQUEST_CODE_PICK_DATE_RANGE:
        Bundle extras;
        // dateRangePicked is called even when data or its extras are missing, with both dates read
        // as 0 from an empty bundle; it ignores them unless resultCode is RESULT_OK.
        if ((data)!= null) {
          if ((data.getExtras()) instanceof Bundle) {
            extras = data.getExtras();
          } else {
            extras = new Bundle();
          }
          dateRangePicked(resultCode, extras.getLong(ACTIVITIES_PICK_DATE_ACTIVITY_RESULTFROMDATE_EXTRA), extras.getLong(ACTIVITIES_PICK_DATE_ACTIVITY_RESULTTODATE_EXTRA));
        } else {
          extras = new Bundle();
          dateRangePicked(resultCode, extras.getLong(ACTIVITIES_PICK_DATE_ACTIVITY_RESULTFROMDATE_EXTRA), extras.getLong(ACTIVITIES_PICK_DATE_ACTIVITY_RESULTTODATE_EXTRA));
        }
        break;
    }
  }

  /**
   * Builds the launch intent for TransactionListActivity_ and starts it from a support fragment, a
   * platform fragment or a context.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<TransactionListActivity_.IntentBuilder_> {

    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, TransactionListActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), TransactionListActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), TransactionListActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // The support fragment wins if set, then the platform fragment, then the context; the
      // support call takes no options.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            // A context that is not an activity cannot get a result back, so this path only starts
            // the screen.
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

  }

}
