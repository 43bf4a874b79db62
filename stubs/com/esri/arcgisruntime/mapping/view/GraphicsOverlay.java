/*
 * Stand-in for ArcGIS Runtime (Esri's SDK is not on Maven Central and renders natively): the
 * members this project calls. See the README.
 */
package com.esri.arcgisruntime.mapping.view;

import java.util.ArrayList;
import java.util.List;

/** A layer of graphics drawn over the map; visible at first. */
public class GraphicsOverlay {
    private final List<Graphic> mGraphics = new ArrayList<>();
    private boolean mVisible = true;

    public List<Graphic> getGraphics() {
        return mGraphics;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }
}
