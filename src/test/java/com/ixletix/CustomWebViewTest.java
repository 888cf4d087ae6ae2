/*
 * Checks through the Example harness that the custom package replaces the stock web view module
 * and view, and how the file chooser waits on the camera permission; JUnit builds a new test
 * instance per test method, so each test gets a fresh harness.
 */
package com.ixletix;

import static android.Manifest.permission.CAMERA;
import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;

import com.reactnativecommunity.webview.RNCWebViewModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class CustomWebViewTest {
  private final Example host = new Example();

  @Test
  public void registersModuleAndViewManagerThatCreatesCustomWebView() {
    assertTrue(Example.context.getNativeModule(RNCWebViewModule.class) instanceof CustomWebViewModule);
    assertEquals("RCTCustomWebView", new CustomWebViewPackage().createViewManagers(null).get(0).getName());
    assertTrue(host.view instanceof CustomWebViewManager.CustomWebView);
  }

  @Test
  public void chooserWaitsForCameraThenOpensWithIt() {
    host.tapFileInput();
    // A tap starts the camera permission prompt first, not the chooser.
    assertEquals(CAMERA, host.lastStarted().getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
    host.answerCamera(PERMISSION_GRANTED);
    assertTrue(host.lastStarted().getExtras().toString().contains("IMAGE_CAPTURE"));
    host.pickTwoFiles();
    assertEquals(2, host.answers.get(0).length);
  }

  @Test
  public void listenerCancelsWithNullAndLeavesOtherRequestsAlone() {
    host.tapFileInput();
    host.answerCamera(PERMISSION_DENIED);
    host.tapFileInput();
    // An empty result array, as from an interrupted prompt, also cancels with null.
    host.answerCamera();
    host.tapFileInput();
    host.grantCamera();
    // Results under request code 12 reach the same listener but must neither answer the page nor
    // open the chooser.
    host.activity.onRequestPermissionsResult(12, new String[]{CAMERA}, new int[]{PERMISSION_GRANTED});
    assertEquals("[null, null]", host.answers.toString());
    assertNotEquals("android.intent.action.CHOOSER", host.lastStarted().getAction());
  }

  @Test
  public void permissionsNeedAPermissionAwareActivity() {
    // A resumed activity that is not a PermissionAwareActivity cannot host the prompt, and after
    // destroy there is no activity at all.
    Example.context.onHostResume(new android.app.Activity());
    assertThrows(IllegalStateException.class, host::tapFileInput);
    Example.context.onHostDestroy();
    assertThrows(IllegalStateException.class, host::tapFileInput);
  }
}
