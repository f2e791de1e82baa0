/*
 * Title and integer value pair; ActionProcessor fills one with title "result" and the status value
 * for the list passed to AiActionManager.sendResult.
 */
package com.miui.touchassistant.util;

public class AiActionItem {
    private String title;
    private int value;

    public String getTitle() {
        return title;
    }

    public int getValue() {
        return value;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "AiActionItem{" +
                "title='" + title + '\'' +
                ", value=" + value +
                '}';
    }
}
