/*
 * Sealed base for page-level updates expressed in domain types.
 */
package com.norletor.iqplayer.lpp3.node

sealed class Lpp3SerializationPageUpdate
