/*
 * Extends the community web view module so that, on API 23 and above, opening a file picker first
 * checks the CAMERA permission. If the permission is missing, the picker arguments are saved in
 * fields and a request is sent. The listener later resumes the picker with those arguments when
 * the permission is granted, or answers the web view callback with null when it is denied. The
 * saved fields are the only link between the request and its result.
 */
package com.ixletix;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.reactnativecommunity.webview.RNCWebViewModule;

public class CustomWebViewModule extends RNCWebViewModule {

  public CustomWebViewModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /**
   * Request code that matches a result to this module's request; the listener acts on no other
   * code.
   */
  private static final int CAMERA_PERMISSION_REQUEST = 11;

  /**
   * Set only when a permission request interrupts startPhotoPickerIntent, and read back by the
   * listener.
   */
  private ValueCallback<Uri[]> callbackAfterPermissionGranted;
  private boolean allowMultipleAfterPermissionGranted;
  private String[] acceptTypesAfterPermissionGranted;

  private PermissionListener cameraPermissionListener = new PermissionListener() {
    @Override
    public boolean onRequestPermissionsResult(int requestCode,
                                              String[] permissions,
                                              int[] grantResults) {
      boolean permissionGranted = false;

      switch (requestCode) {
        case CAMERA_PERMISSION_REQUEST:
          // Only the first result is checked because exactly one permission, CAMERA, is requested.
          if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission is granted by the user
            permissionGranted = true;
          }
          break;
      }

      // If permission is granted continue with the original request
      if (permissionGranted) {
        // Calling the overridden method again re-checks the permission, which now passes, so
        // control falls through to the parent picker.
        startPhotoPickerIntent(
          callbackAfterPermissionGranted,
          acceptTypesAfterPermissionGranted,
          allowMultipleAfterPermissionGranted
        );
      }

      else if (requestCode == CAMERA_PERMISSION_REQUEST) {
        // A null value tells the web view that no files were chosen, ending its pending file
        // request.
        callbackAfterPermissionGranted.onReceiveValue(null);
      }

      return false;
    }
  };

  @Override
  public boolean startPhotoPickerIntent(
    ValueCallback<Uri[]> filePathCallback,
    String[] acceptTypes,
    boolean allowMultiple
  ) {
    // Before opening any file picker, check for the CAMERA permission
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      PermissionAwareActivity activity = getPermissionAwareActivity();
      if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        // Request permission from user if not already granted
        activity.requestPermissions(
          new String[]{Manifest.permission.CAMERA},
          CAMERA_PERMISSION_REQUEST,
          cameraPermissionListener
        );

        // The arguments can be stored after the request because the result arrives in a later
        // callback.
        callbackAfterPermissionGranted = filePathCallback;
        acceptTypesAfterPermissionGranted = acceptTypes;
        allowMultipleAfterPermissionGranted = allowMultiple;

        // Reports the picker request as handled, although the callback is answered later by the
        // listener.
        return true;
      }
    }

    return super.startPhotoPickerIntent(
      filePathCallback,
      acceptTypes,
      allowMultiple
    );
  }


  /**
   * Throws rather than returning null, so on API 23+ the picker fails when no activity is attached
   * or the activity cannot route permission results.
   */
  private PermissionAwareActivity getPermissionAwareActivity() {
    Activity activity = getCurrentActivity();
    if (activity == null) {
      throw new IllegalStateException("Tried to use permissions API while not attached to an Activity.");
    } else if (!(activity instanceof PermissionAwareActivity)) {
      throw new IllegalStateException(
        "Tried to use permissions API but the host Activity doesn't"
          + " implement PermissionAwareActivity.");
    }
    return (PermissionAwareActivity) activity;
  }

  @Override
  public boolean canOverrideExistingModule() {
    // Lets this module replace an already registered module of the same name.
    return true;
  }
}
