package com.norletor.bindings.notebookdocument;

import com.norletor.bindings.notebookdocument.common.v1.WebRecord;

/** Builds a page as the notebook reader hands its parts over; each record handle passed in is owned by the factory. */
public interface IPageFactory {
    void readTitle(String title);
    void readSize(double width, double height);
    void readCanvasBounds(double left, double top, double right, double bottom);
    void readPageRecord(long pageRecordHandle);
    void readPageStyleRecord(long pageStyleRecordHandle);
    void readBackgroundRecord(long annotationRecordHandle);
    void readForegroundRecord(long annotationRecordHandle);
    void readWebRecord(WebRecord webRecord);
}
