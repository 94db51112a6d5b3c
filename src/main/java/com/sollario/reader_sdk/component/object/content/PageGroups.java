/*
 * An ordered ArrayList of reader slots, with helpers to build one slot per page, flatten the slots
 * back to pages and find the slot for a page number. Each helper rescans the whole list on every
 * call.
 */
package com.sollario.reader_sdk.component.object.content;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The reader's slots in order.
 */
public class PageGroups extends ArrayList<PageGroup> {

    public PageGroups() {
    }

    public PageGroups(Collection<PageGroup> groups) {
        super(groups);
    }

    /** One slot a page. */
    public static PageGroups single(List<? extends BaseReaderPage> pages) {
        PageGroups groups = new PageGroups();
        for (BaseReaderPage page : pages) {
            // Every page becomes its own single slot; no spreads are formed here.
            groups.add(new PageGroup(page));
        }
        return groups;
    }

    public List<BaseReaderPage> getPageList() {
        List<BaseReaderPage> pages = new ArrayList<>();
        for (PageGroup group : this) {
            pages.add(group.getPage());
            // The left page goes before the right, so slots [1] and [2,3] flatten to pages 1, 2,
            // 3.
            if (group.getRight() != null) pages.add(group.getRight());
        }
        return pages;
    }

    public int getPageCount() {
        // Builds the full flattened list on each call, just to count it.
        return getPageList().size();
    }

    /**
     * The index of the slot holding the page with that number, or -1.
     */
    public int getIndexForPnum(int pageNum) {
        for (int i = 0; i < size(); i++) {
            PageGroup group = get(i);
            // Either side can match, and the first match wins. With slots [1] and [2,3], page 3
            // gives index 1.
            if (group.getPage().getPageNum() == pageNum || (group.getRight() != null && group.getRight().getPageNum() == pageNum)) {
                return i;
            }
        }
        return -1;
    }
}
