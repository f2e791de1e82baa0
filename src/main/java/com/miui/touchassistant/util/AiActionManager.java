/*
 * Static helpers behind ActionProcessor: a permission check, the action implementations returning
 * integer codes (0 success, -10 already in the requested state, -1 refused or failed), and
 * sendResult, which delivers a code plus optional result items through a content provider call.
 * switchTouchAssistant applies the change, saves the setting and broadcasts completion, in that
 * order.
 */
package com.miui.touchassistant.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.touchassistant.CoreService;
import com.miui.touchassistant.settings.AssistantSettings;
import com.miui.touchassistant.stat.StatHelper;

import java.util.List;

/**
 * [原理分析]
 * 1.判断touchassistant开与关、状态
 * 2.上传调用方的
 */
public class AiActionManager {
    /**
     * Reads the request id and callback URI from extras and invokes method "action_result" on that
     * URI; the outer target_code is fixed at 0 and the real code travels inside the target_out
     * JSON.
     */
    public static void sendResult(Context context, Bundle extras, int targetCode, List resultItems) {
        String requestId = extras.getString("action_request_id");
        String callbackUri = extras.getString("action_callback_uri");
        String response = JsonUtils.buildStatusJson(targetCode, resultItems);
        Bundle bundle = new Bundle();
        bundle.putInt("target_code", 0);
        bundle.putString("target_response_id", requestId);
        bundle.putString("target_out", response);
        Uri uri = Uri.parse(callbackUri);
        context.getContentResolver().call(uri, "action_result", null, bundle);

    }

    public static boolean checkPermissions(Context context, String method, String action, Bundle extras) {
        return PermissionUtils.isCallerAllowed(context);
    }

    public static int jumpToHome(Context context, String in, Bundle extras) {
        String pkg = Utils.getForegroundPackageName(context);
        // Already in the foreground: report -10 instead of relaunching the home screen.
        if ("com.miui.touchassistant".equals(pkg)) {
            return -10;
        }
        IntentUtils.startIntent(context, IntentUtils.createComponentIntent("com.miui.touchassistant.MainActivity"));
        return 0;
    }

    public static int switchTouchAssistant(Context context, String in, Bundle extras) {
        int code = 0;
        try {
            boolean enable = JsonUtils.parseEnable(in);
            // Example: in asks to enable while the setting is already on, so -10 is returned
            // before TalkBack is even checked.
            if (enable == AssistantSettings.isEnabled(context)) {
                return -10;
            }

            boolean talkBackEnabled = Utils.isTalkBackEnabled(context);
            LogTag.logVerbose("AiActionManager isTalkBackOn： " + talkBackEnabled);
            // Enabling is refused with -1 while TalkBack is on; disabling is still allowed.
            if (enable && talkBackEnabled) {
                return -1;
            }
            applyEnabledState(context, enable);
            AssistantSettings.setEnabled(context, enable ? 1 : 0);

            Intent intent = new Intent("miui.action.TOUCHASSISTANT_AI_ACTION_COMPLETED");
            CompatUtils.sendBroadcastAsCurrentUser(context, intent);
        } catch (Exception e) {
            // Any exception, including a failure to parse in, maps to -1.
            LogTag.logInfo(e.toString());
            code = -1;
        }
        return code;
    }

    public static int getStatus(Context context, String action, Bundle extras) {
        return AssistantSettings.isEnabled(context) ? 1 : 0;
    }

    /**
     * Enabling starts CoreService with the show-floating-window action; disabling only records a
     * count event, so the caller's setting write is the only state change then.
     */
    private static void applyEnabledState(Context context, boolean enable) {
        if (enable) {
            // 开启touchassistant
            Intent intent = new Intent(context, CoreService.class);
            intent.setAction("com.miui.touchassistant.SHOW_FLOATING_WINDOW");
            CompatUtils.startServiceAsCurrentUser(context, intent);
            StatHelper.recordCountEvent("enable_touchassistant");
        } else {
            // 关闭touchaasistant
            StatHelper.recordCountEvent("disable_touchassistant");
        }

        if (TextUtils.equals(Build.MODEL, "MIX")) {
            StatHelper.recordCountEvent(enable ?
                    "enabl_touchassistant_in_mix" : "disable_touchassistant_in_mix");
        }

    }

}
