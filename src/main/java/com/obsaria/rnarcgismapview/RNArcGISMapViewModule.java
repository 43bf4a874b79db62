/*
 * Exposes two calls to React Native JavaScript under the name returned by getName: one reports
 * whether a native map view's route is visible, the other passes a license key to the ArcGIS
 * runtime. The route query runs as a UI block, so the view is looked up on the UI side.
 */
package com.obsaria.rnarcgismapview;

import android.view.View;

import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;

public class RNArcGISMapViewModule extends ReactContextBaseJavaModule {

  public RNArcGISMapViewModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "RNArcGISMapViewManager";
  }

  @ReactMethod
  public void getRouteIsVisible(final int tag, final Callback callback) {
    getReactApplicationContext().getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {

      @Override
      public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
        // If the tag does not resolve to an RNAGSMapView, the callback is never invoked and
        // JavaScript gets no answer.
        View view = nativeViewHierarchyManager.resolveView(tag);
        if (view instanceof RNAGSMapView) {
          RNAGSMapView mapView = (RNAGSMapView) view;
          callback.invoke(mapView.getRouteIsVisible());
        }
      }
    });
  }

  @ReactMethod
  public void setLicenseKey(String licenseKey) {
    ArcGISRuntimeEnvironment.setLicense(licenseKey);
  }
}
