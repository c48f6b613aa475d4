package com.norletor.bindings.whiteboard.document;

import android.graphics.RectF;

import com.norletor.bindings.whiteboard.IWhiteboardMethodRunner;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Implementation of IPageScaler that delegates calls made on it to the native implementation.
 */
public class PageScalerBridge implements IPageScaler
{
  private long _nativeHandle;
  private IWhiteboardMethodRunner _whiteboardMethodRunner;

  /**
   * Internal, should not be used in application code.
   * 
   * Constructs a new instance of PageScalerBridge.
   * @param nativeHandle
   * @param whiteboardMethodRunner
   */
  public PageScalerBridge(long nativeHandle, IWhiteboardMethodRunner whiteboardMethodRunner)
  {
    _nativeHandle = nativeHandle;
    _whiteboardMethodRunner = whiteboardMethodRunner;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#finalize()
   */
  @Override
  protected void finalize() throws Throwable
  {
    super.finalize();
    dispose();
  }

  /**
   * Must be called by the creators of this object to free resources. 
   */
  public void dispose()
  {
    // Zeroing the handle makes later calls no-ops, so an explicit dispose followed by finalize
    // frees it only once.
    if (_nativeHandle != 0)
    {
      freeNativeHandle(_nativeHandle);
      _nativeHandle = 0;
    }
  }

  private native static void freeNativeHandle(long nativeHandle);

  @Override
  public Future<Void> scaleContent(final UUID pageId, final RectF newBounds, final ScaleMode scaleMode, final boolean addToUndoRedoStack)
  {
    FutureTask<Void> future = new FutureTask<>(new Callable<Void>() {
      
      @Override
      public Void call() throws Exception
      {
        // The UUID crosses as two 64-bit halves. The handle is read when the task runs, not when
        // it is queued.
        scaleContent(_nativeHandle, pageId.getMostSignificantBits(), pageId.getLeastSignificantBits(), newBounds.left, newBounds.top, newBounds.width(),
            newBounds.height(), scaleMode.ordinal(), addToUndoRedoStack);
        return null;
      }
    });
    
    // The returned future completes only after the whiteboard thread runs it. A native exception
    // surfaces from get() as an ExecutionException.
    _whiteboardMethodRunner.executeOnWhiteboardThread(future);
    return future;
  }

  private native static void scaleContent(long nativeHandle, long pageIdMsb, long pageIdLsb, float newBoundsLeft, float newBoundsTop, float newBoundsWidth,
      float newBoundsHeight, int scaleModeOrdinal, boolean addToUndoRedoStack);

}
