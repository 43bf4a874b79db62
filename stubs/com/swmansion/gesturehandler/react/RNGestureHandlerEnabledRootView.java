/*
 * Stand-in for react-native-gesture-handler's root view (an npm package of Android sources, not a
 * Maven artifact): a plain React root view. See the README.
 */
package com.swmansion.gesturehandler.react;

import android.content.Context;

import com.facebook.react.ReactRootView;

/** The root view that would hand touches to the gesture handlers. */
public class RNGestureHandlerEnabledRootView extends ReactRootView {
    public RNGestureHandlerEnabledRootView(Context context) {
        super(context);
    }
}
