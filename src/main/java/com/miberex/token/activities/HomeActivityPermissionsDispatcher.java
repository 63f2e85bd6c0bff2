/*
 * Gates HomeActivity.runService behind ACCESS_FINE_LOCATION: with the permission granted it calls
 * runService, otherwise it shows the activity's rationale or asks the system, and it handles the
 * answer under request code 1.
 */
package com.miberex.token.activities;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class HomeActivityPermissionsDispatcher {
  private static final String[] PERMISSION_RUNSERVICE = new String[] {"android.permission.ACCESS_FINE_LOCATION"};

  /**
   * Only this code is acted on in onRequestPermissionsResult; other codes are ignored.
   */
  private static final int REQUEST_RUNSERVICE = 1;

  private HomeActivityPermissionsDispatcher() {
  }

  /**
   * Three cases in order: granted calls runService; denied before with a rationale allowed shows
   * the rationale dialog with a request object; anything else shows the system prompt.
   */
  static void runServiceWithPermissionCheck(HomeActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_RUNSERVICE)) {
      target.runService();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_RUNSERVICE)) {
      target.showRationaleForLocation(new HomeActivityRunServicePermissionRequest(target));
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_RUNSERVICE, REQUEST_RUNSERVICE);
    }
  }

  static void onRequestPermissionsResult(HomeActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_RUNSERVICE:
        // A grant starts the services. A denial where no rationale may be shown counts as
        // never-ask-again, and a plain denial does nothing.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.runService();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_RUNSERVICE)) {
          target.showNeverAskAgainLocation();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Holds the activity weakly so a rationale dialog outliving it does not keep it alive; proceed
   * does nothing once it is gone.
   */
  private static final class HomeActivityRunServicePermissionRequest implements PermissionRequest {
    private final WeakReference<HomeActivity> weakTarget;

    private HomeActivityRunServicePermissionRequest(HomeActivity target) {
      this.weakTarget = new WeakReference<HomeActivity>(target);
    }

    @Override
    public void proceed() {
      HomeActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_RUNSERVICE, REQUEST_RUNSERVICE);
    }

    /**
     * Cancelling leaves the permission unrequested, so runService is not reached.
     */
    @Override
    public void cancel() {
      
    }
  }
}
