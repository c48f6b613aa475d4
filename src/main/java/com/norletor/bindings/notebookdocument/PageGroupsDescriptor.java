/*
 * Keeps three lists side by side, one entry per group at the same index, and answers each query by
 * reading that index; the group count comes from the id list alone.
 */
package com.norletor.bindings.notebookdocument;

import java.util.List;

/** The notebook's page groups: their ids, titles and page counts, in order. */
public class PageGroupsDescriptor {
    private final List<String> _groupIds;
    private final List<String> _groupTitles;
    private final List<Integer> _pageCounts;

    /**
     * The lists are stored as passed, not copied, so later changes to them show through the
     * getters.
     */
    public PageGroupsDescriptor(List<String> groupIds, List<String> groupTitles, List<Integer> pageCounts) {
        _groupIds = groupIds;
        _groupTitles = groupTitles;
        _pageCounts = pageCounts;
    }

    public int getPageGroupCount() { return _groupIds.size(); }
    public int getPageCountInGroup(int groupIndex) { return _pageCounts.get(groupIndex); }
    public String getGroupTitle(int groupIndex) { return _groupTitles.get(groupIndex); }
    public String getGroupId(int groupIndex) { return _groupIds.get(groupIndex); }
}
