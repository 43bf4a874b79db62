/*
 * Registers the app's native code with React Native: the host asks this package for its native
 * modules and view managers when it builds a React context. JS then reaches each module by its
 * reported name and mounts the map component through the one view manager.
 */
package com.caldatra;

import com.BellaLia.BellaLiaModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.obsaria.rnarcgismapview.RNArcGISMapViewManager;
import com.obsaria.rnarcgismapview.RNArcGISMapViewModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's native modules ("MainSetLibModule", "BellaLia", "RNArcGISMapViewManager") and the map
 * view manager.
 */
public class CaldaTraPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Each call builds new module instances bound to the context passed in, so a recreated React
    // context gets its own modules.
    return Arrays.<NativeModule>asList(
            new MainSetLibModule(reactContext),
            new BellaLiaModule(reactContext),
            new RNArcGISMapViewModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // There is only one view manager, so "RNArcGISMapView" is the only native component this
    // package adds.
    return Collections.<ViewManager>singletonList(new RNArcGISMapViewManager());
  }
}
