/*
 * Handles AI action requests. processActionRequest first checks the caller's permission, then
 * handleMethod dispatches on the method name and the "type" extra: it either runs a switch or jump
 * action through AiActionManager or answers a status query. buildResponse wraps the resulting code
 * in a JSON string returned in a Bundle. Before returning, it calls notifyResult, which pushes the
 * same code to the caller's callback URI. For the status action the status is queried twice, once
 * for the returned JSON and once for the callback items.
 */
package com.miui.touchassistant.util;

import static com.miui.touchassistant.util.AiActionConstant.KEY_ACTION_GET_TOUCHASSISTANTSTATUS;
import static com.miui.touchassistant.util.AiActionConstant.KEY_ACTION_JUMPTOUCHASSISTANTHOME;
import static com.miui.touchassistant.util.AiActionConstant.KEY_ACTION_SWITCH_TOUCHASSISTANT;
import static com.miui.touchassistant.util.AiActionConstant.METHOD_EXECUTE_ACTION;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [原理分析]
 * 1.判断权限
 * 2.判断方法然后相应处理
 */
public class ActionProcessor {
    private final Context context;

    public ActionProcessor(Context context) {
        this.context = context;
    }

    /**
     * Builds the synchronous reply; for code 0 on the status action with the assistant enabled the
     * JSON is {"status":0,"result":1,"target_code":0}. target_code here is always 0; the outcome
     * lives in status.
     */
    private Bundle buildResponse(int code, String action, String arg, Bundle extras) {
        Bundle response = new Bundle();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", code);
            if (KEY_ACTION_GET_TOUCHASSISTANTSTATUS.equals(action)) {
                int result = queryStatus(action, arg, extras);
                jsonObject.put("result", result);
            }
            jsonObject.put("target_code", 0);
        } catch (JSONException e) {
            // A JSON failure is only logged, so the reply still carries whichever keys were put
            // before it.
            LogTag.logInfo("Error occurred while setting default values: " + e.getMessage());
        }
        response.putString("target_out", jsonObject.toString());
        // Each handled request, success or error code alike, is also reported to the callback URI
        // here.
        notifyResult(code, action, arg, extras);
        return response;
    }

    /**
     * Wraps the current status (1 enabled, 0 disabled) in a single item titled "result" for the
     * callback payload.
     */
    private List buildResultItems(String action, String arg, Bundle extras) {
        List list = new ArrayList();
        AiActionItem aiActionItem = new AiActionItem();
        aiActionItem.setTitle("result");
        int result = queryStatus(action, arg, extras);
        aiActionItem.setValue(result);
        list.add(aiActionItem);
        return list;
    }

    /**
     * Maps a non-status action to its AiActionManager call; an unrecognised type yields -3, the
     * same code as an unknown method.
     */
    private int executeAction(String type, String in, Bundle extras) {
        int code;
        switch (type) {
            case KEY_ACTION_JUMPTOUCHASSISTANTHOME:
                LogTag.logError("KEY_ACTION_JUMPTOUCHASSISTANTHOME");
                code = AiActionManager.jumpToHome(context, in, extras);
                break;
            case KEY_ACTION_SWITCH_TOUCHASSISTANT:
                LogTag.logError("KEY_ACTION_SWITCH_TOUCHASSISTANT");
                code = AiActionManager.switchTouchAssistant(context, in, extras);
                break;
            default:
                LogTag.logError("Invalid type");
                code = -3;
                break;
        }
        return code;
    }

    /**
     * Returns the status for the status action and 0 for any other type.
     */
    private int queryStatus(String type, String in, Bundle extras) {
        int code = 0;
        switch (type) {
            case KEY_ACTION_GET_TOUCHASSISTANTSTATUS:
                LogTag.logError("KEY_ACTION_GET_TOUCHASSISTANTSTATUS");
                code = AiActionManager.getStatus(context, in, extras);
                break;
            default:
                LogTag.logError("Invalid type");
                break;
        }
        return code;

    }

    /**
     * The action to run is read from the "type" extra, not from the action argument, and its input
     * from "in", so extras must not be null. The status action gets code 0 without executing
     * anything; its value is added later by buildResponse.
     */
    private Bundle handleMethod(String method, Bundle extras) {
        int code;
        String type = extras.getString("type");
        String in = extras.getString("in");
        switch (method) {
            case METHOD_EXECUTE_ACTION:
                LogTag.logError("method:" + METHOD_EXECUTE_ACTION);
                if (KEY_ACTION_GET_TOUCHASSISTANTSTATUS.equals(type)) {
                    code = 0;
                } else {
                    code = executeAction(type, in, extras);
                }
                break;
            default:
                LogTag.logError("Invalid method");
                code = -3;
                break;
        }
        return buildResponse(code, type, in, extras);
    }

    private void notifyResult(int code, String type, String in, Bundle extras) {
        if (KEY_ACTION_GET_TOUCHASSISTANTSTATUS.equals(type)) {
            List list = buildResultItems(type, in, extras);
            AiActionManager.sendResult(context, extras, code, list);
        } else {
            AiActionManager.sendResult(context, extras, code, null);
        }

    }

    private boolean checkPermissions(String method, String action, Bundle extras) {
        if (!AiActionManager.checkPermissions(context, method, action, extras)) {
            LogTag.logInfo("error: checkPermissions failed");
            return false;
        }
        return true;
    }

    /**
     * Returns null when the permission check fails, so no reply or callback is produced; otherwise
     * returns the Bundle from buildResponse.
     */
    public Bundle processActionRequest(String method, String action, Bundle extras) {
        LogTag.logVerbose("ActionProcessor processActionRequest method: " + method + " arg: " + action + " extras: " + extras);
        if (!checkPermissions(method, action, extras)) {
            return null;
        }
        return handleMethod(method, extras);
    }
}
