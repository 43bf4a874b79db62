/*
 * Stand-in for React Native's Java API (React Native can't run on a JVM: its JavaScript engine is
 * native Android code). See the README.
 */
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;

/** Makes the native views of one JavaScript component and sets their props. */
public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /** Each prop goes to the setter whose {@link ReactProp} names it. */
    public void updateProperties(T viewToUpdate, Map<String, Object> props) {
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && props.containsKey(prop.name())) {
                try {
                    method.invoke(this, viewToUpdate, props.get(prop.name()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("Error while updating prop " + prop.name() + " of " + getName(), e);
                }
            }
        }
    }
}
