/*
 * Stand-in for React Native's Java API (React Native can't run on a JVM: its JavaScript engine is
 * native Android code). See the README.
 */
package com.facebook.react.bridge;

/** Makes the values handed to JavaScript. */
public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap();
    }
}
