// Part of the board's handwriting recognition library (com.norletor.commonframework
// .handwritingrecognition), which can't be had here: the languages that the handwriting service
// can install and recognise, named by their asset folder.
package com.norletor.commonframework.handwritingrecognition;

public enum HWRLocale {
    en_US,
    en_GB,
    fr_FR,
    de_DE,
    es_ES
}
