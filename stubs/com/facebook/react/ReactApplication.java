/*
 * Stand-in for React Native's Java API (React Native can't run on a JVM: its JavaScript engine is
 * native Android code). See the README.
 */
package com.facebook.react;

/** The application that holds the app's React Native host. */
public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
