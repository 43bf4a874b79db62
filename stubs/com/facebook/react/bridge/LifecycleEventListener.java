/*
 * Stand-in for React Native's Java API (React Native can't run on a JVM: its JavaScript engine is
 * native Android code). See the README.
 */
package com.facebook.react.bridge;

/** Told when the activity hosting React Native resumes, pauses or is destroyed. */
public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
