package com.miui.touchassistant.entries;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.miui.touchassistant.CoreService;
import com.miui.touchassistant.util.LiteToggleManager;
import com.miui.touchassistant.util.LiteToggleManagerCompat;

public class ToggleEntryInfo extends EntryInfo {

    private int iconRes;
    private int type;

    public ToggleEntryInfo(String key, int iconRes) {
        super(key);
        // The toggle type is looked up once from the key. It then drives the title, sort order,
        // selectability and hiding.
        this.type = EntryManager.getToggleType(key);
        this.iconRes = iconRes;
    }

    @Override
    public Drawable getIcon(Context context) {
        return getAppIcon(context);
    }

    @Override
    public Drawable getAppIcon(Context context) {
        return ContextCompat.getDrawable(context, iconRes);
    }

    @Override
    public int getSortOrder() {
        // For the Bluetooth toggle the sort order is the current Bluetooth state, so it can differ between
        // calls.
        if (type == LiteToggleManager.TOGGLE_BLUETOOTH) {
            return LiteToggleManager.getBluetoothState();
        }
        return super.getSortOrder();
    }


    @Override
    public String getTitle(Context context) {
        int nameResId = LiteToggleManager.getName(context, type);
        // A non-positive id means there is no name resource, so the title falls back to an empty
        // string.
        if (nameResId > 0) {
            return context.getString(nameResId);
        }
        return "";
    }

    @Override
    public boolean isSelectable() {
        if (type == LiteToggleManager.TOGGLE_TORCH) {
            return CoreService.isTorchSupported();
        } else {
            return super.isSelectable();
        }
    }

    @Override
    public boolean isHidden() {
        // On devices without a torch, the torch toggle is never hidden. Otherwise it falls
        // through to the status check.
        if (type == LiteToggleManager.TOGGLE_TORCH) {
            if (!CoreService.isTorchSupported()) {
                return false;
            }
        } else if (type == LiteToggleManager.TOGGLE_RINGER) {
            // From Android R on, the ringer toggle reads its status through the compat manager instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return LiteToggleManagerCompat.getToggleState(type);
            }

        }
        return LiteToggleManager.getStatus(type);
    }
}
