/*
 * Hosts the main screen and filters touches on it. onCreate starts the floating-window service
 * when the assistant is enabled and attaches MainFragment once. On a fresh launch it posts intent
 * handling, so an entries or auto-hide page can open on top. dispatchTouchEvent drops a press
 * arriving within 500 ms of a finished gesture unless the preference page is scrolling. Home and
 * back pop pages, but a deep-linked launch finishes at its last page.
 */
package com.miui.touchassistant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.touchassistant.fragment.AutoHideFragment;
import com.miui.touchassistant.fragment.EntriesFragment;
import com.miui.touchassistant.fragment.MainFragment;
import com.miui.touchassistant.fragment.MainPreferenceFragment;
import com.miui.touchassistant.settings.AssistantSettings;
import com.miui.touchassistant.util.CompatUtils;
import com.miui.touchassistant.util.LogTag;
import com.miui.touchassistant.util.Utils;

public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    private MainFragment mainFragment;
    /**
     * Wall-clock time of the last handled up or cancel; zero until the first such gesture ends.
     */
    private long lastTouchTime;
    private MainPreferenceFragment preferenceFragment;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The filter applies only on the main screen; any stacked page receives touches
        // unfiltered.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            return super.dispatchTouchEvent(ev);
        }

        if (null == mainFragment)
            return super.dispatchTouchEvent(ev);

        FragmentManager contentFragmentManager = mainFragment.getContentFragmentManager();
        if (null == contentFragmentManager) {
            return super.dispatchTouchEvent(ev);
        }

        // Fetched again on every event; when it is not found, the debounce applies without the
        // scrolling exception.
        preferenceFragment = (MainPreferenceFragment) contentFragmentManager.findFragmentByTag(MainPreferenceFragment.class.getSimpleName());
        int action = ev.getAction();
        // A new touch right after the previous one ended is dropped unless the page is scrolling
        boolean isDownTooSoon = action == MotionEvent.ACTION_DOWN
                && System.currentTimeMillis() - lastTouchTime < 500L;
        // Example: an up handled at t=1000 sets lastTouchTime to 1000. A down at t=1300 is 300 ms
        // later, under 500, so it is dropped unless the preference page is scrolling. A down at
        // t=1600 passes.
        if (isDownTooSoon && (preferenceFragment == null || !preferenceFragment.isPageScrolling())) {
            LogTag.logWithTag(TAG, "down => false, action => " + action +
                    ", mLastTouchTime => " + lastTouchTime +
                    ", isPageScrolling => " + (preferenceFragment == null || !preferenceFragment.isPageScrolling()));
            return false;
        }

        boolean result;
        try {
            result = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
        // Only handled up or cancel events restart the 500 ms window; downs and moves leave it
        // unchanged.
        if (result && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            lastTouchTime = System.currentTimeMillis();
        }
        LogTag.logWithTag(TAG, "result => " + result + ", action => " + action + ", mLastTouchTime => " + lastTouchTime);
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Settings.System.putInt(getContentResolver(), "content_observer_open_interval_time", 1000);
        Utils.setForceDarkAllowed(getWindow().getDecorView(), false);
        boolean isTouchAssistEnabled = AssistantSettings.isEnabled(this);
        LogTag.logVerbose("MainFragment onCreate() and the default enable is " + isTouchAssistEnabled);
        if (isTouchAssistEnabled) {
            CompatUtils.startServiceAsCurrentUser(this,
                    new Intent("com.miui.touchassistant.SHOW_FLOATING_WINDOW").setClass(this, CoreService.class));
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        mainFragment = (MainFragment) fragmentManager.findFragmentByTag(MainFragment.class.getSimpleName());
        // Reused when the FragmentManager restored it under its tag, so only a fresh start adds a
        // new one.
        if (mainFragment == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            mainFragment = new MainFragment();
            ft.replace(android.R.id.content, mainFragment, MainFragment.class.getSimpleName());
            ft.commit();
        }
        getMiuiActionBar().l();
        if (savedInstanceState == null) {
            // Posting runs this after the transaction queued above. It is skipped on recreation
            // because the restored stack already holds any page that was opened, and handling
            // again would add a duplicate.
            new Handler().post(this::handleLaunchIntent);
        }
    }

    private void handleLaunchIntent() {
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        switch (action) {
            case "miui.intent.action.TOUCH_ASSISTANT_ENTRIES":
                // Either page opens only while the assistant is enabled; otherwise the main screen
                // stays as it is.
                if (AssistantSettings.isEnabled(this)) {
                    Utils.addFragmentWithAnimation(fragmentManager, android.R.id.content, new EntriesFragment(), EntriesFragment.class.getSimpleName());
                }
                break;
            case "miui.intent.action.TOUCH_ASSISTANT_AUTOHIDE":
                if (AssistantSettings.isEnabled(this)) {
                    Utils.addFragmentWithAnimation(fragmentManager, android.R.id.content, new AutoHideFragment(), AutoHideFragment.class.getSimpleName());
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Home pops one page when any is stacked; with none it falls through to default
            // handling.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Matches the home handling in BaseFragment: a deep-linked launch closes at its last
        // stacked page instead of dropping back to MainFragment.
        if (getIntent() != null && ("miui.intent.action.TOUCH_ASSISTANT_ENTRIES".equals(getIntent().getAction())
                || "miui.intent.action.TOUCH_ASSISTANT_AUTOHIDE".equals(getIntent().getAction()))
                && getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
