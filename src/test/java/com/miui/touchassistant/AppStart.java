/*
 * Drives a full app launch inside Robolectric and writes the result to standard output. It
 * resolves the launcher activity from the package manager, creates and resumes it, and prints its
 * title and its visible preferences. Each service start that the launch queued is then delivered
 * to CoreService. Finally it checks the window manager for a shown floating ball.
 */
package com.miui.touchassistant;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.miui.touchassistant.view.FloatTouchView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The app's start under Robolectric, its host here: README's start command runs it. It builds the
 * application from the manifest, launches the launcher activity, starts the service that activity
 * asks for, and prints what a user would see.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Resolves the activity the launcher intent points at and requires it to be a
        // FragmentActivity, so its fragments can be listed.
        Class<? extends FragmentActivity> main = Class.forName(app.getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name).asSubclass(FragmentActivity.class);
        // setup() runs create, start, post-create, resume and visible in order.
        FragmentActivity activity = Robolectric.buildActivity(main, launcher).setup().get();
        // Runs the main-thread work that the launch posted, so fragments and preferences exist
        // before they are printed.
        ShadowLooper.idleMainLooper();
        System.out.println("Screen: " + activity.getTitle());
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            print(fragment);
        }
        Intent service;
        // Drains the queue of startService intents that the app recorded; getNextStartedService
        // returns null once the queue is empty.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            System.out.println("Started: " + service.getComponent().getShortClassName()
                    + " " + service.getAction());
            // Each queued intent goes to a new CoreService built with that intent, with start
            // flags 0 and start id 1.
            Robolectric.buildService(CoreService.class, service).create().startCommand(0, 1);
        }
        // Lets the services' posted work add their windows before the window manager is inspected.
        ShadowLooper.idleMainLooper();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(wm);
        boolean ballShown = false;
        for (View view : windows.getViews()) {
            // The ball counts only if a FloatTouchView among the added windows is actually shown.
            ballShown |= view instanceof FloatTouchView && view.isShown();
        }
        System.out.println("Floating ball on screen: " + (ballShown ? "yes" : "no"));
    }

    private static void print(Fragment fragment) {
        if (fragment instanceof PreferenceFragmentCompat) {
            print(((PreferenceFragmentCompat) fragment).getPreferenceScreen(), "  ");
        }
        // Recurses into child fragments, so preferences hosted in nested fragments are printed
        // too.
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            print(child);
        }
    }

    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            // Hidden preferences are skipped together with everything nested inside them.
            if (!preference.isVisible()) {
                continue;
            }
            System.out.println(indent + preference.getTitle()
                    + (preference.getSummary() != null ? " - " + preference.getSummary() : ""));
            if (preference instanceof PreferenceGroup) {
                // Each nesting level adds two spaces of indent.
                print((PreferenceGroup) preference, indent + "  ");
            }
        }
    }
}
