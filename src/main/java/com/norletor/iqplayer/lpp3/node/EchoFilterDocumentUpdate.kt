/*
 * Root of the document events, so its subclasses must share this module and package.
 */
package com.norletor.iqplayer.lpp3.node

sealed class EchoFilterDocumentUpdate
