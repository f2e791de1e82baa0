// Stand-in for the vendor's free-form window manager: stock Android keeps no free-form stacks, so none are listed.
package miui.app;

import java.util.ArrayList;
import java.util.List;

public class MiuiFreeFormManager {

    public static class MiuiFreeFormStackInfo {
        public String packageName;
    }

    public static List<MiuiFreeFormStackInfo> getAllFreeFormStackInfosOnDisplay(int displayId) {
        return new ArrayList<>();
    }
}
