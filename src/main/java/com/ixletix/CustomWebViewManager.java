/*
 * Registers a React Native view named RCTCustomWebView that keeps all RNCWebViewManager behavior.
 * It differs only in creating its web views as the CustomWebView subclass, through the factory
 * method the parent calls.
 */
package com.ixletix;

import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.reactnativecommunity.webview.RNCWebViewManager;

@ReactModule(name = CustomWebViewManager.REACT_CLASS)
public class CustomWebViewManager extends RNCWebViewManager {

  protected static final String REACT_CLASS = "RCTCustomWebView";

  protected static class CustomWebView extends RNCWebViewManager.RNCWebView {
    public CustomWebView(ThemedReactContext reactContext) {
      super(reactContext);
    }
  }

  @Override
  protected RNCWebViewManager.RNCWebView createRNCWebViewInstance(final ThemedReactContext reactContext) {
    // Each new view instance comes from here, so changes to CustomWebView reach every view this
    // manager creates.
    return new CustomWebView(reactContext);
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

}
