/*
 * Reduces a Java crash report to a grouping key. Tabs are removed from the stack trace, numbers,
 * hashes and addresses are normalized, and the trace is cut at the first "... more" line. Lines
 * carrying pid= or uid= are dropped, record contents are stripped, and the rest is hashed after
 * the package name. A first line naming a known error is not hashed; it is returned as package,
 * process and the normalized first line.
 */
package crash.parse;

import log.Logger;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import util.HashUtils;

/**
 * JavaException 解析类
 */
public abstract class JavaExceptionParser {
    /**
     * Record names from `RecordNameList` whose "{...}" contents are removed from each kept line.
     */
    private static final List skippedRecords = new RecordNameList();
    /**
     * Only the first trace line is checked against these.
     */
    public static final String[] knownErrors = {
            "java.lang.OutOfMemoryError",
            "No space left on device"
    };


    public static String parse(HashMap source) {

        if (source == null) {
            Logger.warn("JavaExceptionParser", "source string is empty!");
            return "";
        }

        String trace = (String) source.get("stack_trace");
        trace = trace.replaceAll("\\t", "");
        // split line by line
        String[] lines = trace.split("\\n");
        StringBuilder sb = new StringBuilder();

        String packageName = (String) source.get("package_name");
        if (!TextUtils.isEmpty(packageName)) {
            sb.append(packageName);
        }

        for (String knownError : knownErrors) {
            if (lines[0].contains(knownError)) {
                // Example: "java.lang.OutOfMemoryError: Failed to allocate a 1024 byte allocation"
                // becomes "...allocate a XX byte allocation" after the process name and "--".
                return sb.append((String) source.get("process_name")).append("--")
                        .append(lines[0].replaceAll("\\d+[B,KB,MB]*", "XX")).toString();
            }
        }

        //take some steps to get rid of unnecessary characters.
        int length = lines.length;
        for (int i = 0; i < length; ++i) {
            // The order matters. Labelled numbers become XX first ("Foo.java:42" becomes
            // "Foo.java:XX"). Then hashes and hex values of up to 10 digits become XX, and only
            // then are the remaining digits deleted. Run in reverse, the last step would erase the
            // numbers and leave "java:".
            lines[i] = lines[i].replaceAll("((java:)|(length=)|(index=)|(Index:)|(Size:))\\d+", "$1XX")
                    .replaceAll("\\$[0-9a-fA-F]{1,10}@[0-9a-fA-F]{1,10}|@[0-9a-fA-F]{1,10}|0x[0-9a-fA-F]{1,10}", "XX")
                    .replaceAll("\\d+[B,KB,MB]*", "");
        }

        //use cycling to get rid of the field which we do not use
        for (int i = 0; i < length; ++i) {
            //skipping the following content
            if (lines[i].contains("...") && lines[i].contains("more")) {
                // After digit removal, the "... 12 more" line reads "... more". Stopping there
                // drops it and every line after it, including later "Caused by" sections.
                break;
            }
            if (lines[i].contains("pid=") || lines[i].contains("uid=")) {
                continue;
            }

            //some of the action-object may be unneccesary.
            for (Object o : skippedRecords) {
                String actionObjectName = (String) o;
                if (lines[i].contains(actionObjectName)) {
                    // Removes the first brace group after each matching name, so "ServiceRecord{XX
                    // u a/.S}" becomes "ServiceRecord".
                    lines[i] = lines[i].replaceAll(actionObjectName + "(\\{[^\\{]*\\})", actionObjectName);
                }
            }

            sb.append(lines[i]);
            sb.append('\n');
        }

        String result = sb.toString();
        if (!TextUtils.isEmpty(result)) {
            return HashUtils.hash(result);
        } else {
            return "";
        }
    }
}
