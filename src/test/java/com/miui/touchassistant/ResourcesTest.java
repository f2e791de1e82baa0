/*
 * Pins one dimen resource id to a fixed value and checks that string M reads "Bluetooth", so that
 * renumbered ids or changed text make the test fail.
 */
package com.miui.touchassistant;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void firstCommitIdsKeepTheirValues() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0x7f0703f2, R.dimen.listBottomPadding);
        assertEquals("Bluetooth", context.getString(R.string.M));
    }
}
