/*
 * Stand-in for React Native's Java API (React Native can't run on a JVM: its JavaScript engine is
 * native Android code). See the README.
 */
package com.facebook.react.modules.core;

/** JavaScript's app event emitter. */
public interface RCTNativeAppEventEmitter {
    void emit(String eventName, Object data);
}
