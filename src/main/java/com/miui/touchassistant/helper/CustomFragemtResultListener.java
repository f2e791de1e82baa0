/*
 * Callback interface carrying an integer result code and an Intent of result data.
 */
package com.miui.touchassistant.helper;

import android.content.Intent;

public interface CustomFragemtResultListener {
    void onFragmentResult(int resultCode, Intent resultData);
}
