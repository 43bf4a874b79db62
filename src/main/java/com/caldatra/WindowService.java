/*
 * Shows a React Native component full screen in an overlay window above other apps for as long as
 * the service runs. Each start command names the component and a threadId. Any window already
 * shown is unmounted and removed before a new root view is mounted and added, so the service keeps
 * at most one overlay. onDestroy tears the window down the same way. START_STICKY asks the system
 * to restart the service if its process is killed.
 */
package com.caldatra;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

public class WindowService extends Service {
    private ReactRootView mView;

    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so returning null refuses binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
       super.onStartCommand(intent, flags, startId);
       // A restart after the process was killed brings no intent, so no component to show.
       if (intent == null) {
           return START_STICKY;
       }

       String module = intent.getStringExtra("module");
       String threadId = intent.getStringExtra("threadId");
       Bundle bundle = new Bundle();
       // threadId reaches the component as its initial props; a missing extra is stored as null.
       bundle.putString("threadId", threadId);
       if (mView != null) {
           final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
           mView.unmountReactApplication();
           wm.removeView(mView);
           mView = null;
       }
       mView = new ReactRootView(getBaseContext());
       // The window uses the application's ReactInstanceManager, so it shares one React instance
       // with the activities.
       ReactInstanceManager reactInstanceManager = ((ReactApplication) this.getApplication()).getReactNativeHost().getReactInstanceManager();
        mView.startReactApplication(reactInstanceManager, module, bundle);
       WindowManager.LayoutParams params = getLayoutParams();
       ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(mView, params);

        return START_STICKY;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mView != null) {
            final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            mView.unmountReactApplication();
            wm.removeView(mView);
            mView = null;
        }
    }
    private WindowManager.LayoutParams getLayoutParams() {
        // TYPE_APPLICATION_OVERLAY exists from API 26 and needs the draw-over-other-apps
        // permission; without it, addView fails.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        return layoutParams;
    }
}
