/*
 * Gives path updates lazily read style sections of the annotation. line, pen and fill are open so
 * subclasses can override them.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

internal abstract class LppPathUpdateBase(context: LppUpdateContext) : LppUpdate(context) {
    private val styles by lazy { force(lppAnnotation::styles) }

    private val opacity by lazy { force(styles::opacity) }

    protected open val line by lazy { force(styles::line) }

    protected open val pen by lazy { force(styles::pen) }

    protected open val fill by lazy { force(styles::fill) }
}
