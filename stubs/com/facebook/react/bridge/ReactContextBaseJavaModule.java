/*
 * Stand-in for React Native's Java API (React Native can't run on a JVM: its JavaScript engine is
 * native Android code). See the README.
 */
package com.facebook.react.bridge;

/** A native module that keeps the React context it was made with. */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext mReactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        mReactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return mReactApplicationContext;
    }
}
