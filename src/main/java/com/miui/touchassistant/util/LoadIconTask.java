/*
 * Loads an app icon from a ResolveInfo on a background thread and sets it on an ImageView back on
 * the UI thread.
 */
package com.miui.touchassistant.util;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class LoadIconTask extends AsyncTask<ResolveInfo, Void, Drawable> {

    /**
     * Weak, so a pending task does not keep the view alive; if the view is collected first, the
     * icon is dropped.
     */
    private final WeakReference imageRef;
    private PackageManager packageManager;

    public LoadIconTask(ImageView imageView, PackageManager packageManager) {
        imageRef = new WeakReference<>(imageView);
        this.packageManager = packageManager;
    }

    @Override
    protected Drawable doInBackground(ResolveInfo... params) {
        // Only the first ResolveInfo is used; no arguments or a loadIcon failure yield null, which
        // leaves the view unchanged.
        if (params.length > 0) {
            ResolveInfo info = params[0];
            try {
                return info.loadIcon(packageManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Drawable icon) {
        super.onPostExecute(icon);
        ImageView imageView = (ImageView) imageRef.get();
        if (imageView != null && icon != null) {
            imageView.setImageDrawable(icon);
        }
    }
}
