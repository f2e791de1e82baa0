package com.miui.touchassistant.util;

/**
 * The interface that receives callbacks.
 * <p/>
 *
 * @param <T> The type of the invocation result.
 */
public interface Callback<T> {

    /**
     * Invoked with the result of the invocation.
     *
     * @param result The result of the invocation.
     */
    void onResult(T result);

}
