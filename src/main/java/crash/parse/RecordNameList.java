package crash.parse;

import java.util.ArrayList;

// record names whose {...} contents are stripped from stack lines
class RecordNameList extends ArrayList {
    /**
     * Each name is used inside a regex, so it must not contain regex metacharacters.
     */
    RecordNameList() {
        super();
        add("UidRecord");
        add("ActivityRecord");
        add("ServiceRecord");
    }
}
