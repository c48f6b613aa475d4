/*
 * Exposes a lab page content converter as a plain function type, so callers can turn an LPP
 * conversion request into lab page content without holding the converter type.
 */
package com.norletor.iqplayer

import com.norletor.iqplayer.labconversion.adapter.LabPageLppToLabPageContentConverter
import com.norletor.iqplayer.labconversion.domain.LabPageContent
import com.norletor.iqplayer.labconversion.domain.LabPageLppToLabPageContentConversionRequest

internal class ClassPanelLabPageContentConverter(
    private val converter: LabPageLppToLabPageContentConverter
) : (LabPageLppToLabPageContentConversionRequest) -> LabPageContent {
    override fun invoke(request: LabPageLppToLabPageContentConversionRequest): LabPageContent {
        return converter.convert(request)
    }
}
