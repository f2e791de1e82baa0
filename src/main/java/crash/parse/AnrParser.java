/*
 * Builds a grouping hash for ANR reports from the map `parse` receives. Reports of kind "dgt" are
 * keyed by process name, target activity and a reduced reason text. All other reports are keyed by
 * the stack trace above the `Looper.loop` frame, with the package name in front and addresses and
 * numbers replaced by "XX". `parse` is the only public method and calls the private helpers. Its
 * text goes through `HashUtils.hash`, and it returns "" when nothing usable is found.
 */
package crash.parse;

import log.Logger;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.HashUtils;

/**
 * ANR 异常解析类
 */
public abstract class AnrParser {
    /**
     * for BroadcastReceiver.intent.action
     */
    private static final Pattern actPattern = Pattern.compile("act=[^\\(\\)\\{\\}\\[\\]\\s]+");

    /**
     * for BroadcastReceiver.intent.component
     */
    private static final Pattern cmpPattern = Pattern.compile("cmp=[^\\(\\)\\{\\}\\[\\]\\s]+");

    /**
     * Returns "no stack" for the "other" marker, "idle stack" for a bare message-queue wait, and
     * "valid stack" otherwise.
     */
    private static String classifyStack(String stack) {
        String ret = "valid stack";

        if ("other".equals(stack)) {
            return "no stack";
        }

        // The text is compared from the first "  at" frame, which skips the package prefix and any
        // native frames; with no Java frame the whole string is compared. Because `parse` has
        // already normalized the text, the expected line number reads "XX".
        int stackIndex = stack.contains("  at") ? stack.indexOf("  at") : 0;
        // Idle also requires "epoll_pwait" somewhere in the stack, which can sit in the native
        // part ahead of the compared frames.
        if (("  at android.os.MessageQueue.nativePollOnce(Native method)\n"
                + "  at android.os.MessageQueue.next(MessageQueue.java:XX)\n")
                .equals(stack.substring(stackIndex))
                && stack.contains("epoll_pwait")) {
            ret = "idle stack";
        }

        return ret;
    }

    public static String parse(HashMap source) {
        // A null map is logged and gives "", not a hash.
        if (source == null) {
            Logger.warn("AnrParser", "source string is empty!");
            return "";
        }

        if ("dgt".equals(source.get("kind"))) {
            StringBuilder sb = new StringBuilder();
            sb.append((String) source.get("process_name")).append("--");
            String target = (String) source.get("target_activity");
            if (!TextUtils.isEmpty(target)) {
                sb.append(target).append("--");
            }
            String rawReason = (String) source.get("reason");
            // Broadcast reasons are reduced to their action and component. Input-dispatch timeouts
            // from any process other than "system" lose the text between "timed out (" and
            // "Waiting", so "Input dispatching timed out (abc, Waiting for x)" becomes "Input
            // dispatching timed out (Waiting for x)". Any other reason adds nothing.
            String reason = isBroadcastReason(rawReason) ? formatBroadcast(rawReason)
                    : isInputTimeout(rawReason) && !"system".equals(source.get("process_name"))
                    ? rawReason.replaceAll("(?<=timed out \\().*?(?=Waiting)", "")
                    : "";
            if (!TextUtils.isEmpty(reason)) {
                sb.append(reason);
            }
            String result = sb.toString();
            if (!TextUtils.isEmpty(result)) {
                return HashUtils.hash(result);
            }
            return "";
        }

        String stack = (String) source.get("stack_trace");
        if (!TextUtils.isEmpty(stack)) {
            // Native frames take priority: the slice starts at the first "  native:" line, or at
            // the first "  at" line if there is none.
            int stackStart = stack.indexOf("  native:");
            int javaStart = stack.indexOf("  at");
            int endIndex = stack.indexOf("  at android.os.Looper.loop");

            // Get trace from native stack first, java stack second.
            if (stackStart == -1) {
                stackStart = javaStart;
            }
            if (stackStart != -1) {
                // The slice stops before the `Looper.loop` frame, so the shared loop frames below
                // it do not affect the key. Without that frame it runs to the end.
                stack = stack.substring(stackStart, endIndex == -1 ? stack.length() : endIndex);
            } else {
                stack = "other";
            }

            // Skip when no stack was found
            if (!TextUtils.isEmpty(stack) && !stack.equals("other")) {
                // Replaces inner-class hashes such as "$1a@2b", "@hash", "0x" hex values, "#NN pc
                // ADDR " native prefixes and digit runs with "XX". For example,
                // "MessageQueue.java:335" becomes "MessageQueue.java:XX".
                String regex = "\\$[0-9a-fA-F]+@[0-9a-fA-F]+|@[0-9a-fA-F]+|0x[0-9a-fA-F]+|#\\d+ pc [0-9a-fA-F]+ |\\d+[B,KB,MB]*";
                stack = stack.replaceAll(regex, "XX");

                String pkg = (String) source.get("package_name");
                if (!TextUtils.isEmpty(pkg)) {
                    // Prefixing the package keeps identical stacks from different packages apart.
                    stack = pkg + stack;
                }

                String tag = classifyStack(stack);
                // Every idle stack hashes the same fixed text, without the package prefix, so idle
                // ANRs from any package fall into one group.
                if (!TextUtils.isEmpty(tag) && "idle stack".equals(tag)) {
                    String idleStack = "  at android.os.MessageQueue.nativePollOnce(Native method)\n"
                            + "  at android.os.MessageQueue.next(MessageQueue.java:XX)\n";
                    return HashUtils.hash(idleStack);
                }
                return HashUtils.hash(stack);
            }
        }

        return "";
    }

    private static boolean isBroadcastReason(String reason) {
        return !TextUtils.isEmpty(reason) && reason.contains("Broadcast of");
    }

    private static String formatBroadcast(String reason) {
        String intent = "Broadcast of Intent";

        StringBuilder sb = new StringBuilder();

        Matcher mat = actPattern.matcher(reason);
        sb.append(mat.find() ? mat.group() + " " : "");

        mat = cmpPattern.matcher(reason);
        sb.append(mat.find() ? mat.group() + " " : "");

        return intent + " { " + sb.toString() + "}";
    }

    private static boolean isInputTimeout(String reason) {
        return !TextUtils.isEmpty(reason) && reason.contains("Input dispatching timed out");
    }

}
