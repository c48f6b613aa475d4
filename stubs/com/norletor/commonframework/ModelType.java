// A stand-in for the board's platform library (com.norletor.commonframework), which can't be
// had here: board model names, as android.os.SMARTBuild.MODEL gives them.
package com.norletor.commonframework;

public final class ModelType {
    public static final String BSQ = "BSQ";

    private ModelType() {
    }
}
