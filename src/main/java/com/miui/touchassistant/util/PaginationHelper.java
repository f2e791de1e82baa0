/*
 * Returns fixed-size slices of a list, computing each page's start offset from its number.
 */
package com.miui.touchassistant.util;

import java.util.List;

public class PaginationHelper {

    private List items;
    private int pageSize;

    public PaginationHelper(List items, int pageSize) {
        this.items = items;
        this.pageSize = pageSize;
    }

    /**
     * With 25 items and size 10, page 3 spans 20 to 25; page 0, or a page starting past the end,
     * makes subList throw.
     */
    public List getPage(int page) {
        int start = getOffset(page);
        int end = Math.min((start + pageSize), items.size());
        return items.subList(start, end);
    }

    // Pages are numbered from 1.
    public int getOffset(int page) {
        return (page - 1) * pageSize;
    }
}
