/*
 * Hosts the React Native "CaldaTra" component and reports to JS which component the launching
 * intent named, as an "eventA" device event. onCreate sends the first intent through onNewIntent,
 * after waiting for the React context if it is not built yet. Intents delivered to the running
 * activity take the same path. From API 20 on, the window insets are rewritten so content extends
 * under the status bar.
 */
package com.caldatra;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

/**
 * Hosts the "CaldaTra" component and tells JS which entry point opened it.
 */
public class MainActivity extends ReactActivity {
  Boolean firstTime;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setTranslucent uses WindowInsets methods that exist only from API 20, hence this check and
    // its @TargetApi.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
      setTranslucent();
    }
    firstTime = true;
    // The launching intent goes through the same path as later ones, so JS gets "eventA" on a cold
    // start too, once the React context has been made.
    if (getReactInstanceManager().getCurrentReactContext() == null) {
      getReactInstanceManager().addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
        @Override
        public void onReactContextInitialized(ReactContext context) {
          // The listener removes itself first, so a later rebuild of the React context does not
          // emit the event again.
          getReactInstanceManager().removeReactInstanceEventListener(this);
          onNewIntent(getIntent());
        }
      });
    } else {
      onNewIntent(getIntent());
    }
  }
  @Override
  public void onNewIntent(Intent intent){
    super.onNewIntent(intent);
    // The component class tells the entry points apart: an intent naming com.caldatra.Messenger
    // yields "Messenger", and any other component yields "NewFeed".
    String className = intent.getComponent().getClassName();
    // Any exception, for example when there is no current React context, is only logged, so the
    // event is dropped instead of crashing the activity.
    try {
      if(className.equals("com.caldatra.Messenger")){
        getReactInstanceManager().getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("eventA","Messenger");
      }
      else{
        Log.d("MAinAcitvity", "Khong phai tu Messenger: " );
        getReactInstanceManager().getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("eventA","NewFeed");
      }
    }
    catch (Exception e){
      Log.d("Error", "error: " + e);
    }

  }
  @Override
  protected String getMainComponentName() {
    return "CaldaTra";
  }
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName()) {
      @Override
      protected ReactRootView createRootView() {
       // This root view lets react-native-gesture-handler gestures reach the JS components.
       return new RNGestureHandlerEnabledRootView(MainActivity.this);
      }
    };
  }
  @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
  private void setTranslucent() {
    getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
      @Override
      public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        WindowInsets defaultInsets = v.onApplyWindowInsets(insets);
        // Only the top inset is zeroed: insets of 0, 63, 0, 126 become 0, 0, 0, 126, so layout
        // starts at the very top, under the status bar, while keeping the bottom inset.
        return defaultInsets.replaceSystemWindowInsets(defaultInsets.getSystemWindowInsetLeft(), 0, defaultInsets.getSystemWindowInsetRight(), defaultInsets.getSystemWindowInsetBottom());
      }
    });
  }
}
