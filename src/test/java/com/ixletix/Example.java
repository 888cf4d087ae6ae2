/*
 * Builds a React Native host inside a Robolectric activity: a context whose native modules come
 * from a registry built from the stock and custom web view packages and are reached through a
 * mocked bridge, and a custom web view set as the activity's content. The helper methods then act
 * as the page and the user, tapping a file input, answering the camera prompt and picking files.
 * Every answer the page receives is collected in answers.
 */
package com.ixletix;

import static android.Manifest.permission.CAMERA;
import static android.content.pm.PackageManager.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.webkit.*;

import com.facebook.react.*;
import com.facebook.react.bridge.*;
import com.facebook.react.bridge.queue.*;
import com.facebook.react.modules.core.*;
import com.facebook.react.uimanager.*;
import com.reactnativecommunity.webview.*;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The start, as React Native and Android run it; a mock is the native bridge (CatalystInstance). */
@RunWith(RobolectricTestRunner.class)
public class Example {
  /**
   * Static so that the static HostActivity can forward results to it; each new Example replaces
   * it.
   */
  static ReactApplicationContext context;
  final HostActivity activity = Robolectric.setupActivity(HostActivity.class);
  final List<Uri[]> answers = new ArrayList<>();
  final WebView view;

  /**
   * Keeps the last listener it was given and routes the platform's permission results to it, and
   * passes activity results to the React context so that modules see the chooser's answer.
   */
  public static class HostActivity extends Activity implements PermissionAwareActivity {
    PermissionListener listener;

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
      this.listener = listener;
      // Under Robolectric this starts a prompt activity for result, which answerCamera reads back.
      requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      context.onActivityResult(this, requestCode, resultCode, data);
    }
  }

  public Example() {
    context = new ReactApplicationContext(activity.getApplication());
    NativeModuleRegistryBuilder builder = new NativeModuleRegistryBuilder(context, null);
    Map<String, ViewManager> viewManagers = new HashMap<>();
    for (ReactPackage reactPackage : List.of(new RNCWebViewPackage(), new CustomWebViewPackage())) {
      builder.processPackage(reactPackage);
      for (ViewManager manager : reactPackage.createViewManagers(context)) {
        // Keyed by name, so a later manager with the same name replaces an earlier one.
        viewManagers.put(manager.getName(), manager);
      }
    }
    NativeModuleRegistry registry = builder.build();
    CatalystInstance bridge = mock(CatalystInstance.class);
    when(bridge.getReactQueueConfiguration())
      .thenReturn(ReactQueueConfigurationImpl.create(ReactQueueConfigurationSpec.createDefault(), null));
    // Module lookups by class go straight to the registry, so context.getNativeModule returns what
    // the packages registered.
    when(bridge.getNativeModule(any(Class.class))).thenAnswer(call -> registry.getModule((Class) call.getArgument(0)));
    context.initializeWithInstance(bridge);
    // Makes the activity current, since the chooser needs it to ask for permissions.
    context.onHostResume(activity);
    // A device's system chooser, and external storage.
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
      new Intent(Intent.ACTION_CHOOSER), ShadowResolveInfo.newResolveInfo("Chooser", "android"));
    ShadowEnvironment.setExternalStorageDirectory(activity.getCacheDir().toPath().getRoot());
    view = (WebView) viewManagers.get("RCTCustomWebView").createView(1, new ThemedReactContext(context, activity), null, null, null);
    activity.setContentView(view);
  }

  /** A tap on <input type=file accept="image/*" multiple>. */
  void tapFileInput() {
    WebChromeClient.FileChooserParams params = mock(WebChromeClient.FileChooserParams.class);
    when(params.getAcceptTypes()).thenReturn(new String[]{"image/*"});
    when(params.getMode()).thenReturn(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);
    // answers::add is the file path callback, so every value the page would receive, null for a
    // cancel included, is appended to answers.
    view.getWebChromeClient().onShowFileChooser(view, answers::add, params);
  }

  void grantCamera() {
    shadowOf(activity.getApplication()).grantPermissions(CAMERA);
  }

  /** The prompt's answer; none if interrupted. */
  void answerCamera(int... grantResults) {
    // Only a first result of granted also grants CAMERA to the app, so a later permission check
    // agrees with the prompt.
    if (grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED) {
      grantCamera();
    }
    Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
    // Returns to the prompt its own intent with the results added; an empty array stands for an
    // interrupted prompt.
    shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, prompt.putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, grantResults));
  }

  Intent lastStarted() {
    return shadowOf(activity).peekNextStartedActivity();
  }

  void pickTwoFiles() {
    Intent data = new Intent();
    // Puts both picks in ClipData, the way a multiple pick returns them, and the test expects both
    // in a single answer.
    data.setClipData(ClipData.newRawUri("", Uri.parse("content://media/1")));
    data.getClipData().addItem(new ClipData.Item(Uri.parse("content://media/2")));
    shadowOf(activity).receiveResult(lastStarted(), Activity.RESULT_OK, data);
  }

  @Test
  public void run() {
    System.out.println("\"RNCWebView\" is " + context.getNativeModule(RNCWebViewModule.class).getClass() + ", the view " + view.getClass());
    tapFileInput();
    System.out.println("A tap asks for " + lastStarted().getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES)[0] + "; denied");
    answerCamera(PERMISSION_DENIED);
    tapFileInput();
    answerCamera(PERMISSION_GRANTED);
    System.out.println("Granted at the next tap, the chooser offers " + lastStarted().getExtras());
    pickTwoFiles();
    System.out.println("The page gets " + Arrays.deepToString(answers.toArray()));
  }
}
