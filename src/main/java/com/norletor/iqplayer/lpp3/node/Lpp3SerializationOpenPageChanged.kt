/*
 * Document update naming the newly opened page by its parsed UUID.
 */
package com.norletor.iqplayer.lpp3.node

import java.util.UUID

class Lpp3SerializationOpenPageChanged(val pageId: UUID) : Lpp3SerializationDocumentUpdate()
