/*
 * Stand-in for React Native's Java API (React Native can't run on a JVM: its JavaScript engine is
 * native Android code). See the README.
 */
package com.facebook.react.uimanager;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.List;
import java.util.Map;

/** Makes and updates native views by tag, with the view manager of each component's name. */
public class UIManagerModule extends ReactContextBaseJavaModule {
    private static final int ROOT_VIEW_TAG_INCREMENT = 10;
    private final List<ViewManager> mViewManagers;
    private final NativeViewHierarchyManager mNativeViewHierarchyManager = new NativeViewHierarchyManager();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int mNextRootViewTag = 1;

    public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> viewManagers) {
        super(reactContext);
        mViewManagers = viewManagers;
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public int addRootView(View rootView) {
        int tag = mNextRootViewTag;
        mNextRootViewTag += ROOT_VIEW_TAG_INCREMENT;
        mNativeViewHierarchyManager.addView(tag, rootView);
        return tag;
    }

    public void removeRootView(int rootViewTag) {
        mNativeViewHierarchyManager.dropView(rootViewTag);
    }

    public void createView(int tag, String className, int rootViewTag, Map<String, Object> props) {
        ViewManager viewManager = getViewManager(className);
        View view = viewManager.createViewInstance(new ThemedReactContext(mNativeViewHierarchyManager.resolveView(rootViewTag).getContext()));
        viewManager.updateProperties(view, props);
        mNativeViewHierarchyManager.addView(tag, view);
    }

    public void updateView(int tag, String className, Map<String, Object> props) {
        getViewManager(className).updateProperties(mNativeViewHierarchyManager.resolveView(tag), props);
    }

    /** Runs the block on the main thread. */
    public void addUIBlock(UIBlock block) {
        // The block is posted straight to the main looper and runs on its next idle; React Native
        // instead queues it with the pending UI operations and runs it only when the current
        // JavaScript batch is dispatched.
        mMainHandler.post(() -> block.execute(mNativeViewHierarchyManager));
    }

    private ViewManager getViewManager(String className) {
        for (ViewManager viewManager : mViewManagers) {
            if (viewManager.getName().equals(className)) {
                return viewManager;
            }
        }
        throw new IllegalArgumentException("No ViewManager defined for class " + className);
    }
}
