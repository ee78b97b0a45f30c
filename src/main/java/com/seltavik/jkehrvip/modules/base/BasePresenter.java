package com.seltavik.jkehrvip.modules.base;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A presenter holds its view weakly and observes the screen's lifecycle, so that a response that
 * arrives after the screen is gone finds no view attached.
 */
public class BasePresenter<V extends BaseView> implements LifecycleObserver {
    private WeakReference<V> viewRef;

    public BasePresenter(V view) {
        viewRef = new WeakReference<>(view);
    }

    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public boolean isViewAttached() {
        return getView() != null;
    }

    /**
     * Creates the presenter that a screen names as the second type argument of base, walking up
     * through any subclasses in between, and hands it the screen. Null when the screen names no
     * class there.
     */
    @SuppressWarnings("unchecked")
    static <P> P createFor(Object screen, Class<?> base) {
        Type type = screen.getClass().getGenericSuperclass();
        while (!(type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == base)) {
            Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
            if (raw == null || raw == Object.class) {
                return null;
            }
            type = raw.getGenericSuperclass();
        }
        Type presenterType = ((ParameterizedType) type).getActualTypeArguments()[1];
        if (!(presenterType instanceof Class)) {
            return null;
        }
        for (Constructor<?> constructor : ((Class<?>) presenterType).getConstructors()) {
            Class<?>[] params = constructor.getParameterTypes();
            if (params.length == 1 && params[0].isInstance(screen)) {
                try {
                    return (P) constructor.newInstance(screen);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create " + presenterType, e);
                }
            }
        }
        return null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(@NonNull LifecycleOwner owner) {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }
}
