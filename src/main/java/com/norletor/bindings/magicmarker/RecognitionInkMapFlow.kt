/*
 * Wraps an upstream event flow so that collecting it yields recognition actions. Each collect
 * builds a fresh RecognitionInkMapCollector around the given collector but passes the same three
 * Ref holders. As a result, modifier and text state carries over between collections and is shared
 * with whoever created the flow.
 */
package com.norletor.bindings.magicmarker

import com.norletor.bindings.magicmarker.enums.InkGestureModifier
import com.norletor.bindings.magicmarker.models.RecognizedInkAction

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RecognitionInkMapFlow(
    private val upstream: Flow<Any>,
    private val engine: RecognitionEngine,
    private val modifier: Ref.ObjectRef<InkGestureModifier>,
    private val modifierData: Ref.ObjectRef<RecognizedInkAction?>,
    private val concatenatedText: Ref.ObjectRef<String?>
) : Flow<Any?> {

    /**
     * Upstream is collected only when this flow is collected, so no recognition runs until then.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(
            RecognitionInkMapCollector(
                collector,
                engine,
                modifier,
                modifierData,
                concatenatedText
            )
        )
    }
}
