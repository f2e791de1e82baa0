/*
 * Builds a grouping hash for native crashes. Each stack_trace line has app install paths
 * normalized by `stripDataAppPrefix` and then `stripPackagePath`. Frame numbers, pc addresses,
 * offsets, build ids and every digit are then removed. The lines are joined after the package
 * name, followed by a normalized abort message and the package name again when an abort message
 * exists, and the text is hashed.
 */
package crash.parse;

import log.Logger;

import android.text.TextUtils;

import java.util.HashMap;

import app.AppContext;
import util.HashUtils;

/**
 * NativeException 异常解析类
 */
public abstract class NativeExceptionParser {

    /**
     * For a "/data/app/" path that does not start with this app's package, drops the first segment
     * after "/data/app/" (10 characters long). For example, "/data/app/other-1/lib/x.so" becomes
     * "/data/app/lib/x.so".
     */
    private static String stripDataAppPrefix(String line) {
        final int index = line.indexOf("/data/app/");
        if (index != -1) {
            final int splitAt = index + 10;
            final String head = line.substring(0, splitAt);
            final String tail = line.substring(splitAt);

            if (!tail.startsWith(AppContext.getPackageName())) {
                final int slashIndex = tail.indexOf("/");
                if (slashIndex != -1) {
                    return head + tail.substring(slashIndex + 1);
                }
            }
        }
        return line;
    }

    /**
     * For this app's own path, keeps "/data/app/<package>" and drops the rest of that segment up
     * to the next slash. With package "a.b", "/data/app/a.b-xyz/base.apk" becomes
     * "/data/app/a.b/base.apk".
     */
    private static String stripPackagePath(String line) {
        int index = line.indexOf("/data/app/" + AppContext.getPackageName());
        if (index != -1) {
            index += ("/data/app/" + AppContext.getPackageName()).length();
            final String head =  line.substring(0, index);
            final String tail = line.substring(index);
            final int slashIndex = tail.indexOf("/");
            if (slashIndex != -1) {
                return head + tail.substring(slashIndex);
            }
        }
        return line;
    }

    public static String parse(HashMap source) {
        if (source == null) {
            Logger.warn("NativeExceptionParser", "source string is empty!");
            return "";
        }

        // split line by line
        String[] lines = ((String) source.get("stack_trace")).split("\\n");
        int len = lines.length;

        StringBuilder sb = new StringBuilder();
        String abortMsg = (String) source.get("abort_msg");

        String packageName = (String) source.get("package_name");
        if (!TextUtils.isEmpty(packageName)) {
            sb.append(packageName);
        }

        // Filter Line
        for (int i = 0; i < len; i++) {
            // `stripDataAppPrefix` leaves this app's paths untouched, so only the second step
            // rewrites them.
            lines[i] = stripDataAppPrefix(lines[i]);
            lines[i] = stripPackagePath(lines[i]);
            // Remove frame numbers, offsets, build ids and digits.
            lines[i] = lines[i].replaceAll(" *#\\d+ pc [0-f]{1,16} ", "")
                    .replaceAll("offset 0x[0-f]{1,16}", "offset XX")
                    .replaceAll("BuildId: [0-f]{32,}", "")
                    .replaceAll("\\d+", "");

            sb.append(lines[i]).append("\n");
        }

        if (!TextUtils.isEmpty(abortMsg)) {
            // The abort message gets the same normalization, plus removal of "0x" hex values of up
            // to 10 digits.
            abortMsg = abortMsg.replaceAll(" *#\\d+ pc [0-f]{1,16} ", "")
                    .replaceAll("0x[0-9a-fA-F]{1,10}", "")
                    .replaceAll("offset 0x[0-f]{1,16}", "offset XX")
                    .replaceAll("\\d+", "");

            sb.append(abortMsg).append("\n")
                    .append((String) source.get("package_name"));
        }

        String result = sb.toString();

        // Logs the text before hashing.
        Logger.debug("NativeExceptionParser", "source: " + result);

        if (!TextUtils.isEmpty(result)) {
            return HashUtils.hash(result);
        } else {
            return "";
        }
    }
}
