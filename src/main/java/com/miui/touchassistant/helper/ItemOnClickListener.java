/*
 * Callback for an item click, passing the parent, clicked view, position and id.
 */
package com.miui.touchassistant.helper;

import android.view.View;
import android.view.ViewGroup;

public interface ItemOnClickListener {
    void onItemClick(ViewGroup parent, View view, int position, long id);
}
