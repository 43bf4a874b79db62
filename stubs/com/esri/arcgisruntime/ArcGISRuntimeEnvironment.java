/*
 * Stand-in for ArcGIS Runtime (Esri's SDK is not on Maven Central and renders natively): the
 * members this project calls. See the README.
 */
package com.esri.arcgisruntime;

import android.util.Log;

/** The runtime's licence: no key is checked here, so every key is refused. */
public final class ArcGISRuntimeEnvironment {
    public static final String TAG = "ArcGISRuntime";

    private ArcGISRuntimeEnvironment() {
    }

    public static void setLicense(String licenseKey) {
        Log.e(TAG, "License key " + licenseKey + " is not valid");
    }
}
