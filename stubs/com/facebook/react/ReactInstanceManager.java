/*
 * Stand-in for React Native's Java API (React Native can't run on a JVM: its JavaScript engine is
 * native Android code). See the README.
 */
package com.facebook.react;

import android.app.Application;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the React context with the native modules of every package when the first app starts,
 * and logs each app it starts, standing for the JavaScript that would run it.
 */
public class ReactInstanceManager {
    public static final String TAG = "ReactNative";
    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private ReactApplicationContext mCurrentReactContext;

    public ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mApplication = application;
        mPackages = packages;
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public void attachRootView(ReactRootView rootView) {
        if (mCurrentReactContext == null) {
            ReactApplicationContext reactContext = new ReactApplicationContext(mApplication);
            List<NativeModule> modules = new ArrayList<>();
            List<ViewManager> viewManagers = new ArrayList<>();
            for (ReactPackage reactPackage : mPackages) {
                modules.addAll(reactPackage.createNativeModules(reactContext));
                viewManagers.addAll(reactPackage.createViewManagers(reactContext));
            }
            modules.add(new UIManagerModule(reactContext, viewManagers));
            reactContext.setNativeModules(modules);
            mCurrentReactContext = reactContext;
        }
        rootView.setRootViewTag(mCurrentReactContext.getNativeModule(UIManagerModule.class).addRootView(rootView));
        Log.i(TAG, "Running \"" + rootView.getJSModuleName() + "\" with " + rootView.getAppProperties());
    }
}
