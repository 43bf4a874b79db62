/*
 * Stand-in for React Native's Java API (React Native can't run on a JVM: its JavaScript engine is
 * native Android code). See the README.
 */
package com.facebook.react.uimanager;

import android.util.SparseArray;
import android.view.View;

/** The native views by their React tags. */
public class NativeViewHierarchyManager {
    private final SparseArray<View> mTagsToViews = new SparseArray<>();

    void addView(int tag, View view) {
        mTagsToViews.put(tag, view);
    }

    void dropView(int tag) {
        mTagsToViews.remove(tag);
    }

    /** Gives null for a tag that names no view. */
    public View resolveView(int tag) {
        return mTagsToViews.get(tag);
    }
}
