/*
 * Single callback with no arguments, onRearrange, for notifying a listener.
 */
package com.miui.touchassistant.helper;

public interface RearrangeListener {
    void onRearrange();
}
