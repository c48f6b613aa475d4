/*
 * Declares one factory method per annotation kind, each taking the RecordVersion the new record is
 * built for and returning an AnnotationRecordHandle. The compass and protractor calls take no
 * parameters object, while each other kind gets its own parameters class from RecordParameters.
 */
package com.norletor.bindings.cwbdocument

interface AnnotationRecordFactory {
    fun createCompassAnnotationRecord(version: RecordVersion): AnnotationRecordHandle
    fun createEllipseAnnotationRecord(version: RecordVersion, parameters: EllipseParameters): AnnotationRecordHandle
    fun createGeodreieckAnnotationRecord(version: RecordVersion, parameters: GeodreieckParameters): AnnotationRecordHandle
    fun createImageAnnotationRecord(version: RecordVersion, parameters: ImageParameters): AnnotationRecordHandle
    fun createPathAnnotationRecord(version: RecordVersion, parameters: PathParameters): AnnotationRecordHandle
    fun createProtractorAnnotationRecord(version: RecordVersion): AnnotationRecordHandle
    fun createRectangleAnnotationRecord(version: RecordVersion, parameters: RectangleParameters): AnnotationRecordHandle
    fun createRulerAnnotationRecord(version: RecordVersion, parameters: RulerParameters): AnnotationRecordHandle
    fun createTextAnnotationRecord(version: RecordVersion, parameters: TextParameters): AnnotationRecordHandle
}
