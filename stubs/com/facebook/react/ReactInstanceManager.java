/*
 * Stand-in for React Native's Java API (React Native can't run on a JVM: its JavaScript engine is
 * native Android code). See the README.
 */
package com.facebook.react;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Makes the React context with the native modules of every package when the first app starts,
 * and logs each app it starts, standing for the JavaScript that would run it. As JavaScript loads
 * in the background, the context comes on a later turn of the main looper; the apps attached
 * before it start then.
 */
public class ReactInstanceManager {
    public static final String TAG = "ReactNative";
    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<ReactRootView> mAttachedRootViews = new ArrayList<>();
    private final List<ReactInstanceEventListener> mReactInstanceEventListeners = new CopyOnWriteArrayList<>();
    private ReactApplicationContext mCurrentReactContext;
    private boolean mCreatingReactContext;
    private boolean mResumed;

    /** Told when the React context has been made. */
    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    public ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mApplication = application;
        mPackages = packages;
    }

    /** Null until the React context has been made. */
    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mReactInstanceEventListeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        mReactInstanceEventListeners.remove(listener);
    }

    public void attachRootView(ReactRootView rootView) {
        mAttachedRootViews.add(rootView);
        if (mCurrentReactContext != null) {
            startRootView(rootView);
        } else if (!mCreatingReactContext) {
            mCreatingReactContext = true;
            mMainHandler.post(this::setupReactContext);
        }
    }

    public void detachRootView(ReactRootView rootView) {
        if (mAttachedRootViews.remove(rootView) && mCurrentReactContext != null) {
            mCurrentReactContext.getNativeModule(UIManagerModule.class).removeRootView(rootView.getRootViewTag());
            Log.i(TAG, "Unmounting \"" + rootView.getJSModuleName() + "\"");
        }
    }

    public void onHostResume() {
        mResumed = true;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume();
        }
    }

    public void onHostPause() {
        mResumed = false;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostPause();
        }
    }

    public void onHostDestroy() {
        mResumed = false;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostDestroy();
        }
    }

    private void setupReactContext() {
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
        for (ReactRootView rootView : mAttachedRootViews) {
            startRootView(rootView);
        }
        if (mResumed) {
            reactContext.onHostResume();
        }
        for (ReactInstanceEventListener listener : mReactInstanceEventListeners) {
            listener.onReactContextInitialized(reactContext);
        }
    }

    private void startRootView(ReactRootView rootView) {
        rootView.setRootViewTag(mCurrentReactContext.getNativeModule(UIManagerModule.class).addRootView(rootView));
        Log.i(TAG, "Running \"" + rootView.getJSModuleName() + "\" with " + rootView.getAppProperties());
    }
}
