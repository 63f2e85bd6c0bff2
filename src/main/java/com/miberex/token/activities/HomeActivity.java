/*
 * Runs the home screen. When the views are bound, a user who is not logged in is sent to the
 * tutorial or login screen and the activity closes. A logged-in user instead has the push token
 * sent, and the app's services start once fine location is granted. While resumed, the screen
 * polls the profile every minute, writes the returned fields into Prefs and shows the balance; a
 * failed poll shows the no-data text plus a notification. Invite links arriving at start or
 * through onNewIntent open the corporate parkings screen with the code, and each resume checks the
 * power-saving state.
 */
package com.miberex.token.activities;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.miberex.token.App;
import com.miberex.token.R;
import com.miberex.token.bluetooth.bleService.BleService;
import com.miberex.token.fragments.BlockOnDisabledBluetoothFragment;
import com.miberex.token.fragments.dialog.OptionsDialog;
import com.miberex.token.geofence.GeofenceLocationManager;
import com.miberex.token.geofence.LocationEnableListener;
import com.miberex.token.geofence.LocationManagerClient;
import com.miberex.token.pushes.TokenManager;
import com.miberex.token.util.DeviceUuidStorage;
import com.miberex.token.util.NotificationManagerHelper;
import com.miberex.token.util.Prefs;
import com.miberex.token.util.SnackbarCreator;
import com.miberex.token.util.power.PowerManagerWrapper;
import com.miberex.token.util.power.PowerManagerWrapperImpl;
import com.miberex.token.volley.API;
import com.miberex.token.volley.CommonErrorListener;
import com.miberex.token.volley.RestRequest;
import com.miberex.token.volley.model.Profile;
import com.miberex.token.volley.response.UserResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@EActivity(R.layout.activity_home)
@RuntimePermissions
public class HomeActivity extends BaseActivity{

    /**
     * Poll period in milliseconds: 60000 ms is one minute between profile requests while the
     * activity is resumed.
     */
    private static final int BALANCE_CHECK_INTERVAL = 60000;

    @ViewById(R.id.toolbar) protected Toolbar toolbar;

    @ViewById(R.id.text_automatic_gates_opening) protected TextView textAutomaticOpening;
    @ViewById(R.id.text_account_balance) protected TextView textBalance;
    @ViewById(R.id.text_account_balance_currency) protected TextView textAccountCurrency;

    private PowerManagerWrapper pmWrapper;

    /**
     * Id under which setAccountAmount posts the offline-balance notification and later cancels it;
     * both calls must use this same value.
     */
    private static final int ACCOUNT_NOTIFICATION_ID = 1234;

    /**
     * Bound to the main looper, so balanceRenewer runs on the UI thread and may touch views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Self-rescheduling poll. onResume posts it at once, each run requests the profile and posts
     * itself again 60 s later, and onPause removes the pending run. The isPaused check stops a run
     * that slips through after pause from rescheduling. Example: resumed at t=0 and paused at
     * t=130 s gives requests at 0, 60 and 120 s.
     */
    private Runnable balanceRenewer = new Runnable() {
        @Override
        public void run() {
            if (!isPaused) {
                getProfile();
                handler.postDelayed(this, BALANCE_CHECK_INTERVAL);
            }
        }
    };

    /**
     * Created on the first poll and reused by every later request; its error path shows the
     * no-data balance.
     */
    private CommonErrorListener profileErrorListener;

    /**
     * Set in onPause and cleared in onResume; read by the poll loop and by the profile callback,
     * which skips the balance text while paused.
     */
    private boolean isPaused;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BlockOnDisabledBluetoothFragment.addInto(this, savedInstanceState);
        // Must exist before onResume, whose checkPowerManagementSettings reads it; onDestroy
        // disposes it.
        pmWrapper = new PowerManagerWrapperImpl(this);
    }

    /**
     * Runs once the layout's views are bound. Only a user who has seen the tutorial, is logged in
     * and has a device id stored for their user id stays here. Anyone else goes to the tutorial if
     * it was never shown, or else to login, and this activity finishes.
     */
    @AfterViews
    protected void afterViewInit(){
        Prefs prefs = Prefs.getInstance();
        if (prefs.isTutorialShown() && prefs.isLogged()
                && DeviceUuidStorage.getDeviceUuidByAccount(prefs.getUserId()) != null) {
            TokenManager.getInstance().sendTokenToServer(prefs.getFirebaseToken());
            setSupportActionBar(toolbar);
            // Starts the services through the location permission check; runService is reached
            // only once the permission is granted, now or after the user answers.
            HomeActivityPermissionsDispatcher.runServiceWithPermissionCheck(this);
            // Handles an invite link in the starting intent; later intents arrive through
            // onNewIntent.
            checkInviteIntent(getIntent());
            return;
        }else{
            //if not logged we go to tutorial or login screen
            if(!prefs.isTutorialShown()){
                TutorialActivity_.intent(this).start();
            }else {
                // Login gets the raw URI plus the parse result, which is true only when the URI
                // holds the invite prefix.
                InviteParser parser = new InviteParser(getIntent().getData());
                LoginActivity_.intent(this).data(getIntent().getData()).showInviteMessage(parser.parseInviteCode()).start();
            }
            finish();
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkInviteIntent(intent);
    }

    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    void runService() {
        // Runs only with fine location granted; after starting services it asks to turn on device
        // location if that is off, and ignores the answer.
        App.runServices();
        checkGeolocationEnabled();
    }

    @OnShowRationale(Manifest.permission.ACCESS_FINE_LOCATION)
    void showRationaleForLocation(final PermissionRequest request) {
        // Shown when the user has denied before; OK lets the dispatcher ask the system again,
        // while Cancel ends without starting the services.
        new OptionsDialog().message(getString(R.string.permission_location_ble_desc))
                .okListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        request.proceed();
                    }
        }).cancelListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                request.cancel();
            }
        }).show(getFragmentManager());
    }

    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION)
    void showNeverAskAgainLocation() {
        // Reached when the request is denied and no rationale may be shown, so the user is pointed
        // to settings instead of being asked again.
        SnackbarCreator.showSnackbarWithSettings(
                this, R.string.permission_location_ask_enable);
    }

    /**
     * On success, copies name, phone, email, low-balance flag, account type and settings into
     * Prefs, then stores and shows the balance.
     */
    private void getProfile() {
        if (profileErrorListener == null) {
            createProfileErrorListener();
        }
        App.getQueue().add(new RestRequest<UserResponse>(
                API.GET_PROFILE, (UserResponse response) -> {
            // Calls clear() on the shared error listener before reading the response.
            profileErrorListener.clear();
            Profile profile = response.getProfile();
            Prefs prefs = Prefs.getInstance();
            prefs.setFirstName(profile.getFirstName());
            prefs.setLastName(profile.getLastName());
            prefs.setPhone(profile.getPhone());
            prefs.setEmail(profile.getEmail());
            prefs.setLowBalance(profile.isLowBalance());
            prefs.setAccountType(profile.getAccountType());
            prefs.setFromSettings(profile.getSettings());

            String awaitingBalance = profile.getBalance();
            // Compared before the stored balance is overwritten. Example: stored "12.50" and new
            // "10.00" differ, so the service notification is refreshed; a null stored value also
            // counts as changed.
            Boolean balanceIsTheSame = awaitingBalance.equals(prefs.getBalance());
            prefs.setBalance(awaitingBalance);

            if (!balanceIsTheSame) {
                // if balance has changed, update notification information
                BleService.updateServiceNotification(this);
            }

            if (!isPaused) { // if activity is active changing balance
                setAccountAmount(awaitingBalance);
            }

            // A low balance paints both the balance and the currency semi-transparent red,
            // otherwise white; this runs even while paused.
            @ColorRes int balanceColorRes = profile.isLowBalance()?
                    R.color.colorRedSemiTransparent : R.color.colorWhite;
            int balanceColor = ContextCompat.getColor(this, balanceColorRes);

            textBalance.setTextColor(balanceColor);
            textAccountCurrency.setTextColor(balanceColor);

        }, profileErrorListener, UserResponse.class));
    }

    /** Shows the balance text to the user. May be a number or the no-data text if offline.
     * @param  amount parameter will displayed in TextView*/
    private void setAccountAmount(@NonNull String amount) {
        NotificationManagerHelper notificationHelper = NotificationManagerHelper.Companion.getInstance();

        // The error listener passes exactly this resource text, so string equality separates the
        // offline case from a real amount. Offline hides the currency and posts notification 1234,
        // while any other value shows the currency and cancels that notification.
        if (amount.equals(getString(R.string.account_no_data))) {
            textAccountCurrency.setVisibility(View.GONE);
            notificationHelper.notify(ACCOUNT_NOTIFICATION_ID,
                    notificationHelper.getBuilderWithDefaults(null,
                            getString(R.string.notif_no_internet_account)));
        } else {
            textAccountCurrency.setVisibility(View.VISIBLE);
            notificationHelper.cancel(ACCOUNT_NOTIFICATION_ID);
        }

        textBalance.setText(amount);
    }

    @Override protected void onPause() {
        super.onPause();
        isPaused = true;
        // Drops the pending poll so none runs while paused.
        handler.removeCallbacks(balanceRenewer);
    }

    @Override protected void onResume() {
        super.onResume();
        isPaused = false;
        // Polls at once rather than after a minute, then every 60 s.
        handler.post(balanceRenewer);
        // Checked on every resume, so the dialog returns each time until power-saving is off or
        // the app is exempt.
        checkPowerManagementSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pmWrapper.dispose();
        pmWrapper = null;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only forwards to super; permission results reach HomeActivityPermissionsDispatcher
        // through the HomeActivity_ override.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Click(R.id.open_gate)
    protected void openGateButtonClicked(){
        OpenGateActivity_.intent(this).start();
    }

    @Click(R.id.settings)
    protected void settingsButtonClicked(){
        SettingsActivity_.intent(this).start();
    }

    @Click(R.id.buy_credit)
    protected void buyCreditButtonClicked(){
        PurchaseActivity_.intent(this).start();
    }

    @Click(R.id.layout_corporate_parkings)
    protected void corporateParkingsButtonClicked(){
        CorporateParkingsActivity_.intent(this).start();
    }

    @Click(R.id.transactions)
    protected void transactionsButtonClicked(){
        TransactionListActivity_.intent(this).start();
    }

    @Click(R.id.devices)
    protected void devicesButtonClicked(){
        DevicesActivity_.intent(this).start();
    }

    @Click(R.id.parkings)
    protected void parkingsButtonClicked(){
        ParkingsActivity_.intent(this).start();
    }

    private void checkGeolocationEnabled() {
        LocationManagerClient locationClient = GeofenceLocationManager.Companion.getLocationClientInstance();
        if (!locationClient.isGeolocationEnabled()) {
            locationClient.askToEnableGeolocation(this, new LocationEnableListener() {
                @Override
                public void onLocationEnableAsked(boolean locationEnabled) {
                    //nothing
                }
            });
        }
    }

    private void checkPowerManagementSettings() {
        // The dialog appears only when power-save mode is on and the app is not exempt from
        // battery optimizations; otherwise the notification with
        // BleService.POWER_SAVE_NOTIFICATION_ID is cancelled.
        if (pmWrapper.isPowerSaveMode() && !pmWrapper.isIgnoringBatteryOptimizations()) {
            new OptionsDialog()
                    .message(R.string.power_save_disable_description)
                    .okListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The exemption screen is opened only from API 23 (M); on older
                            // versions OK starts nothing.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                startActivity(pmWrapper.getAddToWhitelistIntent());
                            }
                        }
                    })
                    .show(getFragmentManager());
        } else {
            NotificationManagerHelper.Companion.getInstance().cancel(BleService.POWER_SAVE_NOTIFICATION_ID);
        }
    }

    private void createProfileErrorListener() {
        // Keeps the base error handling, then shows the no-data text as the balance.
        profileErrorListener = new CommonErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                setAccountAmount(getString(R.string.account_no_data));
            }
        };
    }

    /**
     * Opens corporate parkings with the code only when the intent's URI holds an invite; otherwise
     * nothing happens.
     */
    private void checkInviteIntent(Intent intent) {
        InviteParser parser = new InviteParser(intent.getData());
        if(parser.parseInviteCode()){
            CorporateParkingsActivity_.intent(this)
                    .inviteCode(parser.getParsedInvite()).start();
        }

    }

    /**
     * parseInviteCode must run before getParsedInvite, which stays null otherwise. Null data gives
     * false. A URI whose string contains the invite_prefix text yields its last path segment, so
     * ".../x/ab12" gives "ab12".
     */
    private class InviteParser {
        private Uri data;
        private String parsedInvite;

        InviteParser(Uri data) {
            this.data = data;
        }

        boolean parseInviteCode() {
            if (data == null) return false;
            if (data.toString().contains(getString(R.string.invite_prefix))) {
                parsedInvite = data.getLastPathSegment();
                return true;
            }
            return false;
        }

        String getParsedInvite() {
            return parsedInvite;
        }
    }
}
