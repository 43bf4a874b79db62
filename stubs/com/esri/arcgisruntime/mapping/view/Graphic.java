/*
 * Stand-in for ArcGIS Runtime (Esri's SDK is not on Maven Central and renders natively): the
 * members this project calls. See the README.
 */
package com.esri.arcgisruntime.mapping.view;

import java.util.HashMap;
import java.util.Map;

/** A graphic on the map, with its attributes. */
public class Graphic {
    private final Map<String, Object> mAttributes = new HashMap<>();

    public Map<String, Object> getAttributes() {
        return mAttributes;
    }
}
