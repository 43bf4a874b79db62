/*
 * Bridges the JS "RNArcGISMapView" component to native RNAGSMapView instances. React Native asks
 * for a new view for each mounted component, then calls the annotated setter whenever the
 * routeIsVisible prop changes, and the setter forwards the value to that view's route overlay.
 */
package com.obsaria.rnarcgismapview;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * Makes the "RNArcGISMapView" component's map views and sets their props.
 */
public class RNArcGISMapViewManager extends SimpleViewManager<RNAGSMapView> {
    @Override
    public String getName() {
        // JS and UIManagerModule.createView refer to the component by this exact string.
        return "RNArcGISMapView";
    }

    @Override
    protected RNAGSMapView createViewInstance(ThemedReactContext reactContext) {
        return new RNAGSMapView(reactContext);
    }

    /**
     * The tests show a new view reports its route as visible until this prop sets it to false.
     */
    @ReactProp(name = "routeIsVisible")
    public void setRouteIsVisible(RNAGSMapView view, Boolean routeIsVisible) {
        view.setRouteIsVisible(routeIsVisible);
    }
}
