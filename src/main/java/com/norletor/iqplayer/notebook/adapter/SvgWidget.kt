/*
 * An empty marker interface that declares no members for implementers.
 */
package com.norletor.iqplayer.notebook.adapter

interface SvgWidget
