/*
 * Stand-in for React Native's Java API (React Native can't run on a JVM: its JavaScript engine is
 * native Android code). See the README.
 */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/** The view that one React Native app (a registered component) renders into. */
public class ReactRootView extends FrameLayout {
    private String mJSModuleName;
    private Bundle mAppProperties;
    private int mRootViewTag;
    private ReactInstanceManager mReactInstanceManager;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        mJSModuleName = moduleName;
        mAppProperties = initialProperties;
        mReactInstanceManager = reactInstanceManager;
        reactInstanceManager.attachRootView(this);
    }

    /** Stops the app in this view and lets its React root go. */
    public void unmountReactApplication() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.detachRootView(this);
            mReactInstanceManager = null;
        }
    }

    public String getJSModuleName() {
        return mJSModuleName;
    }

    public Bundle getAppProperties() {
        return mAppProperties;
    }

    public int getRootViewTag() {
        return mRootViewTag;
    }

    void setRootViewTag(int rootViewTag) {
        mRootViewTag = rootViewTag;
    }
}
