// Part of the board's handwriting recognition library (com.norletor.commonframework
// .handwritingrecognition), which can't be had here: where a language's assets stand.
package com.norletor.commonframework.handwritingrecognition;

public enum InstallationStatus {
    UNINSTALLED,
    QUEUED,
    INSTALLING,
    INSTALLED
}
