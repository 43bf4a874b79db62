/*
 * Native module "MainSetLibModule" lets JS show, replace and close the overlay window drawn by
 * WindowService, and send the user to the home screen. It also listens for headset plug
 * broadcasts. The receiver is registered in the constructor and unregistered in onHostDestroy,
 * which reaches it because the module registers itself as a lifecycle listener.
 */
package com.caldatra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class MainSetLibModule extends ReactContextBaseJavaModule implements LifecycleEventListener {
    /**
     * These actions are set on intents to WindowService, whose onStartCommand rebuilds its view
     * the same way for either one.
     */
    public static final String ADD_WINDOW_ACTION = "ADD_WINDOW_ACTION";
    public static final String UPDATE_WINDOW_ACTION = "UPDATE_WINDOW_ACTION";
    private ReactApplicationContext mContext;
    public MainSetLibModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        registerBroadcastReceiver();
        // Without this registration onHostDestroy would never run, and the receiver registered
        // above would not be released.
        reactContext.addLifecycleEventListener(this);
    }
    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        mContext.registerReceiver(mHeadsetPlugReceiver, intentFilter);
    }
    private final BroadcastReceiver mHeadsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // The headset plug broadcast puts 1 in "state" when a headset is plugged in and 0
                // when it is unplugged; 0 is also used when the extra is absent.
                int headsetPlugState = intent.getIntExtra("state", 0);
                boolean plugConnected = (headsetPlugState == 1);
                if (plugConnected) {
                    ;
                }
            }
        }
    };
    @Override
    public void onHostResume() {
    }
    @Override
    public void onHostPause() {

    }
    @Override
    public void onHostDestroy() {
        mContext.unregisterReceiver(mHeadsetPlugReceiver);
    }
    @Override
    public String getName() {
        return "MainSetLibModule";
    }

    @ReactMethod
    public void startTrackingAudioJackPlug() {
        // Opens the launcher's home screen, which puts the app in the background. NEW_TASK is
        // required because the start comes from an application context, not an activity.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(startMain);
    }

    @ReactMethod
    public void startWindow(String module, String threadId){
        // "module" names the JS-registered component the window will mount, and "threadId" is
        // handed to it as an initial prop.
        Intent intent = new Intent(mContext, WindowService.class);
        intent.setAction(ADD_WINDOW_ACTION);
        intent.putExtra("module",module);
        intent.putExtra("threadId",threadId);
        mContext.startService(intent);
    }
    @ReactMethod
    public void updateWindow(String module, String threadId){
        Intent intent = new Intent(mContext, WindowService.class);
        intent.setAction(UPDATE_WINDOW_ACTION);
        intent.putExtra("module",module);
        intent.putExtra("threadId",threadId);
        mContext.startService(intent);
    }
    @ReactMethod
    public void stopWindow(){
        // Stopping the service runs its onDestroy, which unmounts and removes the window.
        mContext.stopService(new Intent(mContext, WindowService.class));
    }
}
