/*
 * Tests RNArcGISMapViewModule in a launched app. It covers reading a map view's route visibility
 * by view tag, the runtime's response to a license key, and ArrayHelper's lookup of a graphic by
 * its referenceId attribute. The first test builds the map view through UIManagerModule as JS
 * would, so both the module's tag lookup and the view manager's prop setter run.
 */
package com.obsaria.rnarcgismapview;

import android.view.ViewGroup;

import com.caldatra.AppHarness;
import com.caldatra.MainActivity;
import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.UIManagerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RNArcGISMapViewModuleTest {
  @Test
  public void routeVisibilityOfAMapViewReachesTheCallback() {
    MainActivity activity = AppHarness.launch("com.caldatra.MainActivity").get();
    ReactApplicationContext context = (ReactApplicationContext) AppHarness.reactInstanceManager().getCurrentReactContext();
    RNArcGISMapViewModule module = context.getNativeModule(RNArcGISMapViewModule.class);
    UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
    // The React root view is the first child of the activity's content frame, and its tag serves
    // as the parent for the new view.
    int rootTag = ((ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getRootViewTag();
    // Tag 2 is this test's own choice for the new map view.
    uiManager.createView(2, "RNArcGISMapView", rootTag, Collections.emptyMap());
    List<Object> answers = new ArrayList<>();

    module.getRouteIsVisible(2, args -> answers.add(args[0]));
    // Each query is answered only after idle runs the queued main-looper work.
    AppHarness.idle();
    uiManager.updateView(2, "RNArcGISMapView", Collections.singletonMap("routeIsVisible", false));
    module.getRouteIsVisible(2, args -> answers.add(args[0]));
    AppHarness.idle();
    // The root tag names a view that is not a map view; the final list shows this query adds no
    // answer.
    module.getRouteIsVisible(rootTag, args -> answers.add(args[0]));
    AppHarness.idle();

    // A new map view reports true, then false once the prop is set.
    assertEquals(List.of(true, false), answers);
  }

  @Test
  public void licenseKeyIsRefusedByTheRuntime() {
    AppHarness.reactContext().getNativeModule(RNArcGISMapViewModule.class).setLicenseKey("any");

    // The runtime logs the rejected key under its own tag.
    assertTrue(AppHarness.logs(ArcGISRuntimeEnvironment.TAG).contains("License key any is not valid"));
  }

  @Test
  public void graphicIsFoundByItsReferenceId() {
    GraphicsOverlay overlay = new GraphicsOverlay();
    Graphic unnamed = new Graphic();
    Graphic stop = new Graphic();
    stop.getAttributes().put("referenceId", "stop-1");
    overlay.getGraphics().add(unnamed);
    overlay.getGraphics().add(stop);

    // The graphic without the attribute is skipped and the same matching instance is returned,
    // while an unknown id gives null.
    assertSame(stop, ArrayHelper.graphicViaReferenceId(overlay, "stop-1"));
    assertNull(ArrayHelper.graphicViaReferenceId(overlay, "stop-2"));
  }
}
