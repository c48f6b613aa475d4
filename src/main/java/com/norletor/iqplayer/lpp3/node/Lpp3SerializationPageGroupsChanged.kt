/*
 * Document update with the decoded page groups, empty when decoding returns null.
 */
package com.norletor.iqplayer.lpp3.node

import com.norletor.iqplayer.lpp3.lesson.PageGroup

class Lpp3SerializationPageGroupsChanged(val pageGroups: List<PageGroup>) : Lpp3SerializationDocumentUpdate()
