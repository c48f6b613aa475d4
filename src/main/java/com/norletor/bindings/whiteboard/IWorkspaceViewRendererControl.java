package com.norletor.bindings.whiteboard;

/** Control over how the workspace view's renderer draws. */
public interface IWorkspaceViewRendererControl {
    void requestRedraw();

    /** The next frame is shown only once the future that the supplier makes is done. */
    void blockSwapBufferUntilFutureIsDone(java.util.function.Supplier<java.util.concurrent.Future<?>> futureSupplier);
}
