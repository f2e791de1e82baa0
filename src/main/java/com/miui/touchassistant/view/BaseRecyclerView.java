/*
 * A RecyclerView from the miuix widget library that adds only the two-argument constructor used
 * when inflating from layout XML.
 */
package com.miui.touchassistant.view;

import android.content.Context;
import android.util.AttributeSet;

import miuix.recyclerview.widget.RecyclerView;

public class BaseRecyclerView extends RecyclerView {

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
