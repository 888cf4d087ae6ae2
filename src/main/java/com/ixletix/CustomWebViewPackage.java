/*
 * Supplies React Native with the permission-checking web view module and the custom web view
 * manager. Each list holds a single new instance created on every call.
 */
package com.ixletix;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class CustomWebViewPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(
    ReactApplicationContext reactContext) {
    return Collections.singletonList(new CustomWebViewModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.singletonList(
      new CustomWebViewManager()
    );
  }

}
