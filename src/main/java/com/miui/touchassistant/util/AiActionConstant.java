/*
 * Holds the method name and action identifiers that ActionProcessor matches against the "type"
 * extra; the status identifier routes to queryStatus, the other two to executeAction.
 */
package com.miui.touchassistant.util;

public class AiActionConstant {
    public static final String METHOD_EXECUTE_ACTION = "execute_action";
    public static final String KEY_ACTION_GET_TOUCHASSISTANTSTATUS = "urn:aiot-spec-v3:com.mi.phones:action:[com.miui.touchassistant/touchassistant/gettouchassistantstatus]:0:1.0";
    public static final String KEY_ACTION_SWITCH_TOUCHASSISTANT = "urn:aiot-spec-v3:com.mi.phones:action:[com.miui.touchassistant/touchassistant/switctouchassistant]:0:1.0";
    public static final String KEY_ACTION_JUMPTOUCHASSISTANTHOME = "urn:aiot-spec-v3:com.mi.phones:action:[com.miui.touchassistant/touchassistant/jumptouchassistanthome]:0:1.0";


}
