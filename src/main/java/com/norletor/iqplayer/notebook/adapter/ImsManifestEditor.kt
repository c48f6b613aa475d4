package com.norletor.iqplayer.notebook.adapter

import javax.xml.xpath.XPathExpressionException

/**
 * All indexes refer to the sorted view of groups and pages. Each call returns the zip resource
 * path of the page it resolved, added or removed.
 */
interface ImsManifestEditor {
    /**
     * Get page resource path in zip archive by group and page index
     *
     * @param sortedGroupIndex Index of group in sorted view
     * @param sortedPageIndex Index of page in group in sorted view
     *
     * @return Path of page resource inside zip
     */
    fun getPageResourceName(sortedGroupIndex: Int, sortedPageIndex: Int): String

    /**
     * Creates a new operation and adds a page to it
     *
     * @param sortedGroupIndex Group to add operation to, while group doesn't exists also creates
     *
     * @return zip resource path of created page
     */
    @Throws(XPathExpressionException::class)
    fun addNewPageAndGetName(sortedGroupIndex: Int, sortedPageIndex: Int): String

    /**
     * Deletes page from manifest
     *
     * @param sortedGroupIndex Page's group index in sorted view
     * @param sortedPageIndex Page's index in group in sorted view
     *
     * @return zip resource path of deleted page
     */
    fun deletePageAndGetName(sortedGroupIndex: Int, sortedPageIndex: Int): String
}
