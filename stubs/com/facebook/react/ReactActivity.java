/*
 * Stand-in for React Native's Java API (React Native can't run on a JVM: its JavaScript engine is
 * native Android code). See the README.
 */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

/** An activity that shows one React Native component and hands its lifecycle to the modules. */
public abstract class ReactActivity extends Activity {
    private final ReactActivityDelegate mDelegate;

    protected ReactActivity() {
        mDelegate = createReactActivityDelegate();
    }

    protected String getMainComponentName() {
        return null;
    }

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName());
    }

    protected final ReactInstanceManager getReactInstanceManager() {
        return mDelegate.getReactInstanceManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDelegate.loadApp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactInstanceManager().onHostResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getReactInstanceManager().onHostPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getReactInstanceManager().onHostDestroy();
    }
}
