/*
 * Looks up a graphic in an overlay by its "referenceId" attribute, scanning the overlay's graphics
 * in order.
 */
package com.obsaria.rnarcgismapview;

import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;

public class ArrayHelper {
    // Return graphic based on the referenceId attribute passed in
    public static Graphic graphicViaReferenceId(GraphicsOverlay graphicsOverlay, String referenceId) {
        for (Graphic graphic : graphicsOverlay.getGraphics()) {
            String referenceIdAtr = (String) graphic.getAttributes().get("referenceId");
            // Graphics without the attribute are skipped; the first match is returned, and null if
            // none match.
            if (referenceIdAtr != null && referenceIdAtr.equals(referenceId)) {
                return graphic;
            }
        }
        return null;
    }
}
