/*
 * Holds its view only through a WeakReference, so the presenter does not keep an activity alive;
 * getView returns null once the view is detached or collected.
 */
package com.transsion.tudcthird.presenter;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class BasePresenter<T> {

    protected Reference<T> viewRef;

    public final void attachView(T view) {
        viewRef = new WeakReference<>(view);
    }

    public final void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    protected final T getView() {
        return viewRef == null ? null : viewRef.get();
    }

}
