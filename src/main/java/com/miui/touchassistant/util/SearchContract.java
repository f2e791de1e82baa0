package com.miui.touchassistant.util;

/**
 * Columns of the rows that SecSettingsSearchProvider hands to the settings search.
 */
public class SearchContract {
    public static final String[] COLUMNS = {
            "title", "intentAction", "intentTargetPackage", "intentTargetClass"
    };
}
