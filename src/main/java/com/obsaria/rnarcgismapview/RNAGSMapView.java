package com.obsaria.rnarcgismapview;

import android.content.Context;
import android.widget.FrameLayout;

import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;

/**
 * The map view; the route is drawn in its own graphics overlay, which JS can show or hide.
 */
public class RNAGSMapView extends FrameLayout {
    private final GraphicsOverlay routeGraphicsOverlay = new GraphicsOverlay();

    public RNAGSMapView(Context context) {
        super(context);
    }

    public Boolean getRouteIsVisible() {
        return routeGraphicsOverlay.isVisible();
    }

    public void setRouteIsVisible(Boolean routeIsVisible) {
        routeGraphicsOverlay.setVisible(routeIsVisible);
    }
}
