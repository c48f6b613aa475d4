/*
 * Adapts an upstream flow of annotations into a flow of nullable annotations by routing every
 * upstream item through a RecognitionEngineInkMapCollector.
 */
package com.norletor.bindings.magicmarker

import com.norletor.bindings.magicmarker.models.RecognizableAnnotation
import com.norletor.bindings.magicmarker.models.RecognizedInkActionInkAdded
import com.norletor.bindings.smartgraphictypes.RectD

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Flow wrapper that passes each upstream recognizable annotation through the ink map collector
class RecognitionEngineInkMapFlow(
    private val upstream: Flow<RecognizableAnnotation>,
    private val engine: RecognitionEngine,
    private val inkToTextAnnotations: Ref.ObjectRef<ArrayList<RecognizedInkActionInkAdded>?>,
    private val lastProcessedWordRect: Ref.ObjectRef<RectD?>
) : Flow<RecognizableAnnotation?> {
    /**
     * Each collection builds a new collector but hands it the same Ref cells, so the ink list
     * persists across collections.
     */
    override suspend fun collect(collector: FlowCollector<RecognizableAnnotation?>) {
        upstream.collect(RecognitionEngineInkMapCollector(collector, engine, inkToTextAnnotations, lastProcessedWordRect))
    }
}
