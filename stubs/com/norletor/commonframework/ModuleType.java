// A stand-in for the board's platform library (com.norletor.commonframework), which can't be
// had here: the board's edition.
package com.norletor.commonframework;

public enum ModuleType {
    Education,
    Enterprise,
    Legacy,
    Unknown
}
