/*
 * Extends SettingsActivity to bind its layout's views into the inherited fields, attach click and
 * checked-change listeners that forward to the parent's handler methods, route the toolbar home
 * item to backButtonClicked, and build intents that open the screen. In onCreate, this instance's
 * notifier is made current while init_ registers the activity as a listener, and the previous
 * notifier is put back after super.onCreate. setContentView then inflates the layout and fires
 * notifyViewChanged, which calls onViewChanged. That method looks up every view, hooks listeners
 * on those present and ends with afterViewInit, so the parent's setup runs after the fields are
 * set.
 */
package com.miberex.token.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.miberex.token.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsActivity_
  extends SettingsActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Notifier owned by this instance; every setContentView overload fires it, so the view lookup
   * runs again whenever the content changes.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Registration in init_ goes to whichever notifier is current, so this instance's notifier is
    // swapped in for that call and the previous one restored after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Comes after super.onCreate, so the parent's onCreate runs before any view field is bound;
    // this call is what triggers onViewChanged.
    setContentView(R.layout.activity_settings);
  }

  @Override
  public<T extends View> T internalFindViewById(int id) {
    // Unchecked cast: the caller's assignment decides T, so a view of the wrong type at an ID
    // fails with a ClassCastException at the cast in onViewChanged.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Fires only after the layout is in place, so the lookups in onViewChanged find the new views.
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

  /**
   * Entry points for opening this screen; the fragment forms keep the fragment so startForResult
   * can deliver the result to it.
   */
  public static SettingsActivity_.IntentBuilder_ intent(Context context) {
    return new SettingsActivity_.IntentBuilder_(context);
  }

  public static SettingsActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new SettingsActivity_.IntentBuilder_(fragment);
  }

  public static SettingsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new SettingsActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // An ID missing from the layout leaves its field null; each listener below is attached only
    // when its view was found.
    toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
    bleTuningLayout = ((ViewGroup) hasViews.internalFindViewById(R.id.layout_ble_tuning));
    versionView = ((TextView) hasViews.internalFindViewById(R.id.text_version));
    notificationsSwitch = ((SwitchCompat) hasViews.internalFindViewById(R.id.toggle_auto_opening));
    changePasswordLayout = ((ViewGroup) hasViews.internalFindViewById(R.id.layout_change_password));
    autoGatesOpening = ((ViewGroup) hasViews.internalFindViewById(R.id.layout_auto_gates_opening));
    // These rows need only a click handler and no field, so they stay local.
    View view_editProfile = hasViews.internalFindViewById(R.id.layout_edit_profile);
    View view_termsOfService = hasViews.internalFindViewById(R.id.layout_terms_of_service);
    View view_privacyPolicy = hasViews.internalFindViewById(R.id.layout_privacy_policy);
    View view_tutorial = hasViews.internalFindViewById(R.id.layout_tutorial);
    View view_logout = hasViews.internalFindViewById(R.id.log_out);
    if (autoGatesOpening!= null) {
      autoGatesOpening.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SettingsActivity_.this.autoOpeningClicked();
        }

      }
      );
    }
    if (view_editProfile!= null) {
      view_editProfile.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SettingsActivity_.this.editProfileClicked();
        }

      }
      );
    }
    if (changePasswordLayout!= null) {
      changePasswordLayout.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SettingsActivity_.this.changePasswordClicked();
        }

      }
      );
    }
    if (view_termsOfService!= null) {
      view_termsOfService.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SettingsActivity_.this.termsOfServiceClicked();
        }

      }
      );
    }
    if (view_privacyPolicy!= null) {
      view_privacyPolicy.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SettingsActivity_.this.privacyPolicyClicked();
        }

      }
      );
    }
    if (view_tutorial!= null) {
      view_tutorial.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SettingsActivity_.this.tutorialClicked();
        }

      }
      );
    }
    if (view_logout!= null) {
      view_logout.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SettingsActivity_.this.onLogoutClick();
        }

      }
      );
    }
    if (bleTuningLayout!= null) {
      bleTuningLayout.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          SettingsActivity_.this.onBleTuningClick();
        }

      }
      );
    }
    if (notificationsSwitch!= null) {
      // Passes the toggled switch and its new checked state to notificationCheckedChanged.
      notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          SettingsActivity_.this.notificationCheckedChanged(compoundButton, isChecked);
        }

      }
      );
    }
    // Runs last, so the parent sees every field and listener in place.
    afterViewInit();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's up arrow arrives as android.R.id.home and is consumed here; any other item
    // goes to the parent.
    switch (item.getItemId()) {
      case android.R.id.home:
        backButtonClicked();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Builds the launch intent for SettingsActivity_ and starts it from a support fragment, a
   * platform fragment or a context, checked in that order.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<SettingsActivity_.IntentBuilder_> {

    /**
     * At most one of these two is set, depending on the constructor used; both null means the
     * screen is started from the context.
     */
    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, SettingsActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment's host activity serves as the builder's context.
      super(fragment.getActivity(), SettingsActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), SettingsActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // This call takes no options, so lastOptions is not passed on the support fragment path.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            // A context that is not an activity cannot receive a result, so here the activity is
            // only started and requestCode goes unused.
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

  }

}
