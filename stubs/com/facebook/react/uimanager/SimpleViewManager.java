/*
 * Stand-in for React Native's Java API (React Native can't run on a JVM: its JavaScript engine is
 * native Android code). See the README.
 */
package com.facebook.react.uimanager;

import android.view.View;

/** A view manager of views that hold no React children. */
public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
