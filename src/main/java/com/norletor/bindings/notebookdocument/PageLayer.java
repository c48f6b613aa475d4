package com.norletor.bindings.notebookdocument;

/** Which records of a page to load: the background ones, the foreground ones or all. */
public enum PageLayer {
    Background,
    Foreground,
    All
}
