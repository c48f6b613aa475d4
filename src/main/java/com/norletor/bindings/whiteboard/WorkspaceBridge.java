/*
 * Wraps a native whiteboard workspace, addressed by a long handle, behind the IWorkspace
 * interface. Most operations wrap a call to a static native method in a FutureTask and give it to
 * the IWhiteboardMethodRunner to run on the whiteboard thread. The task itself is returned, so
 * callers block on get() only when they need the result. A few drawing, viewport and zoom calls
 * instead run directly on the caller's thread. Helper objects are fetched from native code on
 * first request and cached, and dispose releases the framebuffer reader, each cached helper and
 * finally the workspace handle, in that order.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.HardwareBuffer;
import android.os.Build;

import com.norletor.bindings.cwbdocument.Brush;
import com.norletor.bindings.smartgraphictypes.RectD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implements IWorkspace over one native handle. Helper-object fields and listener fields are
 * declared next to the methods that fill them, not at the top of the class.
 */
public class WorkspaceBridge implements IWorkspace {
//region Lifecycle
private long _nativeHandle;
/**
 * Runner that each asynchronous method hands its FutureTask to. It is also passed on to most of
 * the cached helper bridges.
 */
private IWhiteboardMethodRunner _whiteboardMethodRunner;

/**
 * Takes an existing native handle rather than creating one; this object frees that handle in
 * dispose.
 */
public WorkspaceBridge(long nativeHandle, IWhiteboardMethodRunner whiteboardMethodRunner) {
  _nativeHandle = nativeHandle;
  _whiteboardMethodRunner = whiteboardMethodRunner;
}
	
/**
 * Runs dispose when the object is collected, so a handle is released even without an explicit
 * dispose call. Because every step of dispose checks and clears its field first, an earlier
 * explicit dispose turns this call into a no-op.
 */
@Override
protected void finalize() throws Throwable {
  super.finalize();
  dispose();
}

/**
 * Releases everything this object holds, and is safe to call more than once because each field is
 * cleared after release. The framebuffer reader is uninstalled first because that call still needs
 * the live _nativeHandle. The workspace handle is freed last, after all helper bridges obtained
 * from it are disposed.
 */
public void dispose()  {
  uninstallWorkspaceCanvasFramebufferReader();
  // getAndSet(null) takes the query object and clears the slot in one atomic step. Two racing
  // calls therefore cannot both dispose it.
  ToolPropertiesQueryBridge toolPropertiesQuery = (ToolPropertiesQueryBridge)(_toolPropertiesQuery.getAndSet(null));
  if (toolPropertiesQuery != null) {
    toolPropertiesQuery.dispose();
  }
  if (_canvasConfigurator != null) {
    _canvasConfigurator.dispose();
    _canvasConfigurator = null;
  }
  if (_inputSink != null) {
    _inputSink.dispose();
    _inputSink = null;
  }
  if (_navigationController != null) {
    _navigationController.dispose();
    _navigationController = null;
  }
  if (_selectionBoxConfigurator != null) {
    _selectionBoxConfigurator.dispose();
    _selectionBoxConfigurator = null;
  }
  if (_toolChanger2 != null) {
    _toolChanger2.dispose();
    _toolChanger2 = null;
  }
  if (_textEditor != null) {
    _textEditor.dispose();
    _textEditor = null;
  }
  if (_screenShadeConfigurator != null) {
    _screenShadeConfigurator.dispose();
    _screenShadeConfigurator = null;
  }
  if (_workspaceCoordinateMapper != null) {
    _workspaceCoordinateMapper.dispose();
    _workspaceCoordinateMapper = null;
  }
  if (_annotationEditingConfigurator != null) {
    _annotationEditingConfigurator.dispose();
    _annotationEditingConfigurator = null;
  }
  if (_canvasPanningZoomingStateProvider != null) {
    _canvasPanningZoomingStateProvider.dispose();
    _canvasPanningZoomingStateProvider = null;
  }
  // Skips freeing when the handle is already 0. This is what makes a second dispose, for example
  // from finalize after an explicit call, harmless.
  if (_nativeHandle != 0) {
    freeNativeHandle(_nativeHandle);
    _nativeHandle = 0;
  }
}

//endregion

///
/// \brief Get the last redraw rect.
///
public RectF getLastRedrawRect() {
  // Runs on the caller's thread rather than through the whiteboard runner, unlike most operations
  // below.
  return getLastRedrawRect(_nativeHandle);
}

///
/// \brief Install Workspace canvas framebuffer reader.
///
public void installWorkspaceCanvasFramebufferReader() {
  // The reader handle returned next overwrites the field. Uninstalling first means the handle it
  // replaces is released rather than lost.
  uninstallWorkspaceCanvasFramebufferReader(); // uninstalls existing if needed
  _workspaceCanvasFramebufferReaderNativeHandle = installWorkspaceCanvasFramebufferReader(_nativeHandle);
}
/**
 * Handle of the installed framebuffer reader, or 0 when none is installed. getCanvasHardwareBitmap
 * returns null while it is 0.
 */
private long _workspaceCanvasFramebufferReaderNativeHandle;

///
/// \brief Uninstall Workspace canvas framebuffer reader.
///
public void uninstallWorkspaceCanvasFramebufferReader() {
  // With no reader installed the call does nothing, so dispose and install can call it
  // unconditionally.
  if (_workspaceCanvasFramebufferReaderNativeHandle != 0) {
    uninstallWorkspaceCanvasFramebufferReader(_nativeHandle, _workspaceCanvasFramebufferReaderNativeHandle);
    _workspaceCanvasFramebufferReaderNativeHandle = 0;
  }
}

///
/// \brief Get Android Bitmap from Workspace canvas framebuffer (HardwareBuffer API).
///        Requires a call to installWorkspaceCanvasFramebufferReader() earlier.
/// \return An android.graphics.Bitmap object.
///
public Bitmap getCanvasHardwareBitmap() {
  // Returns null in two cases: no reader has been installed, or the device is below API 29 (Q),
  // where Bitmap.wrapHardwareBuffer is not available.
  if (_workspaceCanvasFramebufferReaderNativeHandle != 0) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      android.hardware.HardwareBuffer hardwareBuffer
        = getWorkspaceCanvasFramebufferReaderHardwareBuffer(_workspaceCanvasFramebufferReaderNativeHandle);
        // The hardware buffer is wrapped, not copied, and the sRGB color space is used to
        // interpret its pixels.
        return Bitmap.wrapHardwareBuffer(hardwareBuffer, ColorSpace.get(ColorSpace.Named.SRGB));
    }
  }
  return null;
}

//region Properties
@Override
public ICanvasConfigurator getCanvasConfigurator() {
  // Created on the first call and cached; later calls return the same bridge until dispose clears
  // it. The same pattern is used by the other lazy getters below.
  if (_canvasConfigurator == null) {
    long nativeHandle = getCanvasConfigurator(_nativeHandle);
    _canvasConfigurator = new CanvasConfiguratorBridge(nativeHandle, _whiteboardMethodRunner);
  }
  return _canvasConfigurator;
}
/**
 * Cached canvas configurator. It stays null until first requested and is disposed and cleared in
 * dispose.
 */
private CanvasConfiguratorBridge _canvasConfigurator;


@Override
public INavigationController getNavigationController() {
  if (_navigationController == null) {
    long nativeHandle = getNavigationController(_nativeHandle);
    _navigationController = new NavigationControllerBridge(nativeHandle, _whiteboardMethodRunner);
  }
  return _navigationController;
}
private NavigationControllerBridge _navigationController;


@Override
public ISelectionBoxConfigurator getSelectionBoxConfigurator() {
  if (_selectionBoxConfigurator == null) {
    long nativeHandle = getSelectionBoxConfigurator(_nativeHandle);
    _selectionBoxConfigurator = new SelectionBoxConfiguratorBridge(nativeHandle, _whiteboardMethodRunner);
  }
  return _selectionBoxConfigurator;
}
private SelectionBoxConfiguratorBridge _selectionBoxConfigurator;


@Override
public IToolChanger2 getToolChanger2() {
  if (_toolChanger2 == null) {
    long nativeHandle = getToolChanger2(_nativeHandle);
    _toolChanger2 = new ToolChanger2Bridge(nativeHandle, _whiteboardMethodRunner);
  }
  return _toolChanger2;
}
private ToolChanger2Bridge _toolChanger2;


@Override
public IToolPropertiesQuery getToolPropertiesQuery() {
  // Lazy creation with an atomic compare-and-set. If two threads both see null, both build a
  // bridge, but only one is stored. For example, thread A stores its bridge, B's compareAndSet
  // fails, B disposes its own copy, and both threads then return A's.
  if (_toolPropertiesQuery.get() == null) {
    ToolPropertiesQueryBridge toolPropertyQuery
      = new ToolPropertiesQueryBridge(getToolPropertiesQuery(_nativeHandle));
    if (_toolPropertiesQuery.compareAndSet(null, toolPropertyQuery) == false) {
      // another thread beat us to it and won atomic compare and swap; cleanup
      toolPropertyQuery.dispose();
    }
  }
  // Reads the reference again rather than returning the local bridge, so a thread that lost the
  // race gets the stored instance.
  return _toolPropertiesQuery.get();
}
/**
 * Held atomically because getToolPropertiesQuery and dispose update it with compare-and-set and
 * getAndSet. The other cached helpers use plain fields.
 */
private AtomicReference<IToolPropertiesQuery> _toolPropertiesQuery = new AtomicReference<>();


@Override
public ITextEditor getTextEditor() {
  if (_textEditor == null) {
    long nativeHandle = getTextEditor(_nativeHandle);
    _textEditor = new TextEditorBridge(nativeHandle, _whiteboardMethodRunner);
  }
  return _textEditor;
}
private TextEditorBridge _textEditor;


@Override
public IScreenShadeConfigurator getScreenShadeConfigurator() {
  if (_screenShadeConfigurator == null) {
    long nativeHandle = getScreenShadeConfigurator(_nativeHandle);
    _screenShadeConfigurator = new ScreenShadeConfiguratorBridge(nativeHandle, _whiteboardMethodRunner);
  }
  return _screenShadeConfigurator;
}
private ScreenShadeConfiguratorBridge _screenShadeConfigurator;


@Override
public IWorkspaceCoordinateMapper getWorkspaceCoordinateMapper() {
  if (_workspaceCoordinateMapper == null) {
    long nativeHandle = getWorkspaceCoordinateMapper(_nativeHandle);
    // Unlike the other helper bridges, this one is built without the whiteboard method runner.
    _workspaceCoordinateMapper = new WorkspaceCoordinateMapperBridge(nativeHandle);
  }
  return _workspaceCoordinateMapper;
}
private WorkspaceCoordinateMapperBridge _workspaceCoordinateMapper;


@Override
public IAnnotationEditingConfigurator getAnnotationEditingConfigurator() {
  if (_annotationEditingConfigurator == null) {
    long nativeHandle = getAnnotationEditingConfigurator(_nativeHandle);
    _annotationEditingConfigurator = new AnnotationEditingConfiguratorBridge(nativeHandle, _whiteboardMethodRunner);
  }
  return _annotationEditingConfigurator;
}
private AnnotationEditingConfiguratorBridge _annotationEditingConfigurator;


@Override
public IInputSink getInputSink() {
  // Only returns the cached field and never creates it. It stays null until getInputSinkBridge has
  // been called, and is null again after dispose.
  return _inputSink;
}
private InputSinkBridge _inputSink;


@Override
public ICanvasPanningZoomingStateProvider getCanvasPanningZoomingStateProvider() {
  if (_canvasPanningZoomingStateProvider == null) {
    long nativeHandle = getCanvasPanningZoomingStateProvider(_nativeHandle);
    _canvasPanningZoomingStateProvider = new CanvasPanningZoomingStateProviderBridge(nativeHandle, _whiteboardMethodRunner);
  }
  return _canvasPanningZoomingStateProvider;
}
private CanvasPanningZoomingStateProviderBridge _canvasPanningZoomingStateProvider;

//endregion

//region Events

@Override
public Future<Void> addViewportChangedEventListener(IViewportChangedEventListener listener) {
  // The native registration and the field update both happen inside the task on the whiteboard
  // thread. A failure in the native call propagates out of call(), skips the set, and reaches the
  // caller as an ExecutionException from get().
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      addViewportChangedEventListener(_nativeHandle, listener);
      // The field holds a single listener, so each add replaces the previously held one even when
      // several are registered natively.
      _viewportChangedEventListener.set(listener);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}
/**
 * Holds the listener last added through addViewportChangedEventListener.
 */
private AtomicReference<IViewportChangedEventListener> _viewportChangedEventListener
  = new AtomicReference<IViewportChangedEventListener>();


@Override
public Future<Void> removeViewportChangedEventListener(IViewportChangedEventListener listener) {
  // Only the native registration is removed here; the held field is left unchanged.
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      removeViewportChangedEventListener(_nativeHandle, listener);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}


@Override
public Future<Void> setTapGestureListener(ITapGestureListener listener) {
  // Set-style registration: the native call receives one listener, and the field keeps a Java
  // reference to that same listener.
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      setTapGestureListener(_nativeHandle, listener);
      _tapGestureListener.set(listener);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}
/**
 * Last listener passed to setTapGestureListener, written only after the native call succeeds.
 */
private AtomicReference<ITapGestureListener> _tapGestureListener
  = new AtomicReference<ITapGestureListener>();


@Override
public Future<Void> setTapNHoldGestureListener(ITapGestureListener listener) {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      setTapNHoldGestureListener(_nativeHandle, listener);
      _tapNHoldGestureListener.set(listener);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}
/**
 * Separate from _tapGestureListener even though it has the same listener type, so tap and
 * tap-and-hold registrations are held independently.
 */
private AtomicReference<ITapGestureListener> _tapNHoldGestureListener
  = new AtomicReference<ITapGestureListener>();


@Override
public Future<Void> setDoubleTapGestureListener(IDoubleTapGestureListener listener) {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      setDoubleTapGestureListener(_nativeHandle, listener);
      _doubleTapGestureListener.set(listener);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}
private AtomicReference<IDoubleTapGestureListener> _doubleTapGestureListener
  = new AtomicReference<>();


/**
 * Despite the add-style name, the field below keeps only the most recently added listener.
 */
@Override
public Future<Void> addTapGestureListener(ITapGestureListener2 listener) {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      // Calls the native variant for the second tap-listener interface, distinct from
      // setTapGestureListener's native method.
      addTapGestureListener2(_nativeHandle, listener);
      _tapGestureListener2.set(listener);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}
private AtomicReference<ITapGestureListener2> _tapGestureListener2
  = new AtomicReference<ITapGestureListener2>();


@Override
public Future<Void> addTapNHoldGestureListener(ITapGestureListener2 listener) {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      addTapNHoldGestureListener2(_nativeHandle, listener);
      _tapNHoldGestureListener2.set(listener);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}
private AtomicReference<ITapGestureListener2> _tapNHoldGestureListener2
  = new AtomicReference<ITapGestureListener2>();


@Override
public Future<Void> setPageExtensionEventListener(IPageExtensionEventListener extensionEventListener) {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      setPageExtensionEventListener(_nativeHandle, extensionEventListener);
      _pageExtensionEventListener.set(extensionEventListener);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}
/**
 * Last page extension listener passed to native code.
 */
private AtomicReference<IPageExtensionEventListener> _pageExtensionEventListener
  = new AtomicReference<IPageExtensionEventListener>();


@Override
public Future<Void> setCanvasTransformChangedEventListener(ICanvasTransformChangedEventListener listener) {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      setCanvasTransformChangedEventListener(_nativeHandle, listener);
      _canvasTransformChangedEventListener.set(listener);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}
private AtomicReference<ICanvasTransformChangedEventListener> _canvasTransformChangedEventListener
  = new AtomicReference<ICanvasTransformChangedEventListener>();


@Override
public Future<Void> addCanvasTransformChangedEventListener(ICanvasTransformChangedEventListener2 listener) {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      // The listener is recorded in the list before the native registration. If the native call
      // throws, the list keeps an entry that was never registered natively.
      synchronized (_ICanvasTransformChangedEventListener2) {
        _ICanvasTransformChangedEventListener2.add(listener);
      }
      addCanvasTransformChangedEventListener2(_nativeHandle, listener);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}
/**
 * Every listener added through addCanvasTransformChangedEventListener, in insertion order.
 * Duplicates are allowed, so adding the same listener twice stores two entries.
 */
private List<ICanvasTransformChangedEventListener2> _ICanvasTransformChangedEventListener2
  = Collections.synchronizedList(new ArrayList<ICanvasTransformChangedEventListener2>());


@Override
public Future<Void> removeCanvasTransformChangedEventListener(ICanvasTransformChangedEventListener2 listener) {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      // Native removal comes first, then the first matching entry is removed from the list. A
      // listener added twice leaves one entry after a single removal.
      removeCanvasTransformChangedEventListener2(_nativeHandle, listener);
      synchronized (_ICanvasTransformChangedEventListener2) {
        _ICanvasTransformChangedEventListener2.remove(listener);
      }
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

@Override
public Future<Void> removeAllCanvasTransformChangedEventListeners() {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      // Iterating a Collections.synchronizedList requires holding the list's own lock for the
      // whole loop. The explicit synchronized block provides that, so adds and removes from other
      // threads wait until clear() finishes.
      synchronized (_ICanvasTransformChangedEventListener2) {
        for (ICanvasTransformChangedEventListener2 listener : _ICanvasTransformChangedEventListener2) {
          // Calls native removal once per stored entry. A listener that appears twice is removed
          // natively twice.
          removeCanvasTransformChangedEventListener2(_nativeHandle, listener);
        }
        _ICanvasTransformChangedEventListener2.clear();
      }
    return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}


@Override
public Future<Void> setToolUseEventListener(IToolUseEventListener listener) {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      // Replaces any earlier tool-use listener both natively and in the held field.
      setToolUseEventListener(_nativeHandle, listener);
      _toolUseEventListener.set(listener);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}
private AtomicReference<IToolUseEventListener> _toolUseEventListener
  = new AtomicReference<IToolUseEventListener>();

//endregion

@Override
public Future<RectF> getCurrentViewportInCanvasCoordinate() {
  // Read-only query. The RectF is produced by native code on the whiteboard thread and delivered
  // through the future.
  FutureTask<RectF> task = new FutureTask<RectF>(new Callable<RectF>() {
    @Override
    public RectF call() throws Exception {
      return getCurrentViewportInCanvasCoordinate(_nativeHandle);
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}


@Override
public Future<Void> setGridVisibility(boolean visible) {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      setGridVisibility(_nativeHandle, visible);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}


@Override
public Future<Boolean> isDirty() {
  FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
    @Override
    public Boolean call() throws Exception {
      // The native boolean is boxed to Boolean for the Future result.
      return isDirty(_nativeHandle);
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}



@Override
public Future<Void> setIsDirty(boolean dirty) {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      setIsDirty(_nativeHandle, dirty);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}


@Override
public Future<Void> drawCanvasToTexture() {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      drawCanvasToTexture(_nativeHandle);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}


@Override
public Future<String> saveCanvasTransformState() {
  FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
    @Override
    public String call() throws Exception {
      // Returns the native transform state as a string, which restoreCanvasTransformState accepts
      // back.
      return saveCanvasTransformState(_nativeHandle);
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}


@Override
public Future<Void> restoreCanvasTransformState(final String data) {
  // The string is passed to native code unchanged when the task runs.
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      restoreCanvasTransformState(_nativeHandle, data);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

@Override
public Future<Void> insertAnnotations(IAnnotationList annotations, boolean setWorkspaceDirty) {
  // Final copies are what the anonymous Callable captures. Only the reference is copied, so the
  // list object is read when the task runs, not when this method is called.
  final IAnnotationList annotations_1 = annotations;
  final boolean setWorkspaceDirty_1 = setWorkspaceDirty;

  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      // The cast requires the list to be an AnnotationListBridge. Any other implementation throws
      // ClassCastException inside the task, and null throws NullPointerException at
      // getNativeHandle. Both reach the caller through Future.get.
      AnnotationListBridge annotations_2 = (AnnotationListBridge)(annotations_1);
      insertAnnotations(_nativeHandle, annotations_2.getNativeHandle(), setWorkspaceDirty_1);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}



@Override
public Future<IAnnotationList> getActiveAnnotations() {
  FutureTask<IAnnotationList> task = new FutureTask<IAnnotationList>(new Callable<IAnnotationList>() {
    @Override
    public IAnnotationList call() throws Exception {
      // The native method builds and returns the IAnnotationList object directly, so no handle
      // wrapping happens on the Java side.
      return getActiveAnnotations(_nativeHandle);
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

@Override
public Future<Void> clear() {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      clear(_nativeHandle);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

@Override
public Future<Void> selectAll() {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      selectAll(_nativeHandle);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

@Override
public Future<Void> clearSelection() {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      clearSelection(_nativeHandle);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

@Override
public Future<Void> deleteSelectedAnnotations() {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      deleteSelectedAnnotations(_nativeHandle);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}


@Override
public Future<Void> groupSelectedAnnotations() {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      groupSelectedAnnotations(_nativeHandle);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

@Override
public Future<Void> ungroupSelectedAnnotations() {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      ungroupSelectedAnnotations(_nativeHandle);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

@Override
public Future<Void> lockSelectedAnnotations() {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      lockSelectedAnnotations(_nativeHandle);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

@Override
public Future<Void> unlockSelectedAnnotations() {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      unlockSelectedAnnotations(_nativeHandle);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

@Override
public Future<Void> cloneSelectedAnnotations() {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      cloneSelectedAnnotations(_nativeHandle);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

/**
 * Returns a list produced by native code. Unlike cloneSelectedAnnotations, it hands the copied
 * annotations back to the caller through the future.
 */
@Override

public Future<IAnnotationList> copySelectedAnnotations() {
  FutureTask<IAnnotationList> task = new FutureTask<IAnnotationList>(new Callable<IAnnotationList>() {
    @Override
    public IAnnotationList call() throws Exception {
      return copySelectedAnnotations(_nativeHandle);
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

@Override
public Future<IAnnotationList> getSelectedAnnotations() {
  FutureTask<IAnnotationList> task = new FutureTask<IAnnotationList>(new Callable<IAnnotationList>() {
    @Override
    public IAnnotationList call() throws Exception {
      return getSelectedAnnotations(_nativeHandle);
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

@Override
public Future<Void> setSelectedAnnotations(List<UUID> annotationIds) {
  // The list itself is read by the native call when the task runs. Entries the caller changes
  // before then are the ones sent.
  final List<UUID> annotationIds_1 = annotationIds;

   FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      setSelectedAnnotations(_nativeHandle, annotationIds_1);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

@Override
public Future<IAnnotationList> getAnnotationsInCanvasRegion(final RectD canvas_region) {
  FutureTask<IAnnotationList> task = new FutureTask<IAnnotationList>(new Callable<IAnnotationList>() {
    @Override
    public IAnnotationList call() throws Exception {
      // The native method takes the region as origin plus size (left, top, width, height), not as
      // four edges.
      return getAnnotationsInCanvasRegion(_nativeHandle, canvas_region.left, canvas_region.top,
        canvas_region.width(), canvas_region.height());
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

@Override
public Future<Void> pasteAnnotations(IAnnotationList annotations, PointF canvasPoint, boolean selectAnnotations) {
  final IAnnotationList annotations_1 = annotations;
  final PointF canvasPoint_1 = canvasPoint;
  final boolean selectAnnotations_1 = selectAnnotations;

  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      // Same cast rule as insertAnnotations. The point's x and y are read when the task runs, so a
      // PointF changed by the caller before then moves the paste position.
      AnnotationListBridge annotationList = (AnnotationListBridge) annotations_1;
      pasteAnnotations(_nativeHandle, annotationList.getNativeHandle(),
                                      canvasPoint_1.x, canvasPoint_1.y, selectAnnotations_1);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}


@Override
public Future<ArrayList<ZOrderManipulationOption>> getSupportedZOrderManipulationOptionsForSelectedAnnotation() {
  FutureTask<ArrayList<ZOrderManipulationOption>> task
    = new FutureTask<ArrayList<ZOrderManipulationOption>>(new Callable<ArrayList<ZOrderManipulationOption>>() {
    @Override
    public ArrayList<ZOrderManipulationOption> call() throws Exception {
      // Queries options for the current selection. The overload below asks about an explicit
      // annotation list instead.
      return getSupportedZOrderManipulationOptionsForSelectedAnnotation(_nativeHandle);
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}


@Override
public Future<ArrayList<ZOrderManipulationOption>> getSupportedZOrderManipulationOptionsForSelectedAnnotation(IAnnotationList selected_anno) {
  FutureTask<ArrayList<ZOrderManipulationOption>> task
    = new FutureTask<ArrayList<ZOrderManipulationOption>>(new Callable<ArrayList<ZOrderManipulationOption>>() {
    @Override
    public ArrayList<ZOrderManipulationOption> call() throws Exception {
      // A non-bridge list fails here with ClassCastException, reported through the future.
      AnnotationListBridge annoList = (AnnotationListBridge)(selected_anno);
      return getSupportedZOrderManipulationOptionsForSelectedAnnotation2(_nativeHandle, annoList.getNativeHandle());
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

@Override
public Future<Boolean> changeSelectedAnnotationZOrder(ZOrderManipulationOption option) {
  final ZOrderManipulationOption option_1 = option;

  FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
    @Override
    public Boolean call() throws Exception {
      // The native boolean result is returned as-is through the future.
      return changeSelectedAnnotationZOrder(_nativeHandle, option_1);
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

@Override
public Future<Double> reserveNextAnnotationZIndex() {
  FutureTask<Double> task = new FutureTask<Double>(new Callable<Double>() {
    @Override
    public Double call() throws Exception {
      // The native double is boxed to Double, so the future carries the reserved z-index value.
      return reserveNextAnnotationZIndex(_nativeHandle);
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}


@Override
public Future<Void> startAnnotationAnimationWithPageEnteredStartEvent() {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      startAnnotationAnimationWithPageEnteredStartEvent(_nativeHandle);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

@Override
public Future<Boolean> switchPage(UUID page_id) {
  final UUID page_id_1 = page_id;

  FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
    @Override
    public Boolean call() throws Exception {
      // A UUID crosses to native code as its two 64-bit halves. A null page_id throws
      // NullPointerException inside the task, surfacing as ExecutionException from get().
      return switchPage(_nativeHandle, page_id_1.getMostSignificantBits(), page_id_1.getLeastSignificantBits());
    }
  });

  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}


@Override
public Future<UUID> getCurrentPageId() {
  FutureTask<UUID> task = new FutureTask<UUID>(new Callable<UUID>() {
    @Override
    public UUID call() throws Exception {
      // Both halves are read within the same task and recombined with the UUID(msb, lsb)
      // constructor, which mirrors how switchPage splits an id.
      long msb = getCurrentPageIdMsb(_nativeHandle);
      long lsb = getCurrentPageIdLsb(_nativeHandle);
      return new UUID(msb, lsb);
    }
  });

  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

@Override
public Future<Boolean> clearAndLoadToolId16MetadataXML(String xml) {
  final String xml_1 = xml;

  FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
    @Override
    public Boolean call() throws Exception {
      // The XML string goes to native code unchanged, and the native boolean result is returned
      // through the future.
      return clearAndLoadToolId16MetadataXML(_nativeHandle, xml_1);
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

@Override
public Future<Boolean> clearAndLoadToolSenseBlockMetadataXML(String xml) {
  final String xml_1 = xml;

  FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
    @Override
    public Boolean call() throws Exception {
      // Same pattern as clearAndLoadToolId16MetadataXML, using the tool-sense block native method.
      return clearAndLoadToolSenseBlockMetadataXML(_nativeHandle, xml_1);
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

@Override
public Future<Void> setToolSenseBlockToolMetadataOverlay(IToolSenseBlockToolMetadataOverlay overlay) {
  final IToolSenseBlockToolMetadataOverlay overlay_1 = overlay;

  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      // The overlay object is handed to native code. Unlike the listeners, no Java field keeps a
      // reference to it here.
      setToolSenseBlockToolMetadataOverlay(_nativeHandle, overlay_1);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

@Override
public Future<Void> setToolSenseSerialNumberBlockToolMetadataProvider(IToolSenseSerialNumberBlockToolMetadataProvider provider) {
  final IToolSenseSerialNumberBlockToolMetadataProvider provider_1 = provider;

  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      // As with the overlay, the provider is passed to native code without being stored in a
      // field.
      setToolSenseSerialNumberBlockToolMetadataProvider(_nativeHandle, provider_1);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}
// Overloaded 'setAbsoluteZoom' methods

@Override
public Future<Float> getAbsoluteZoom() {
  FutureTask<Float> task = new FutureTask<Float>(new Callable<Float>() {
    @Override
    public Float call() throws Exception {
      // The native float is boxed to Float for the future.
      return getAbsoluteZoom(_nativeHandle);
    }
  });

  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return (Future<Float>)task;
}

@Override
public Future<Void> setAbsoluteZoom(float zoom) {
  final float zoom_1 = zoom;

  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      // Zoom without a center uses the native variant suffixed 1. The overload with a center point
      // uses the variant suffixed 2.
      setAbsoluteZoom1(_nativeHandle, zoom_1);
      return null;
    }
  });

  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return (Future<Void>)task;
}

@Override
public Future<Void> setAbsoluteZoom(PointF zoomCenter, float zoom) {
  final PointF zoom_center_1 = zoomCenter;
  final float zoom_1 = zoom;

  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      // The center's x and y are read when the task runs, not at call time.
      setAbsoluteZoom2(_nativeHandle, zoom_center_1.x, zoom_center_1.y, zoom_1);
      return null;
    }
  });

  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return (Future<Void>)task;
}

public Future<Void> suspend() {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      // Queued like the other operations, so the suspend runs after tasks already handed to the
      // runner.
      suspend(_nativeHandle);
      return null;
    }
  });

  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return (Future<Void>)task;
}

public Future<Void> resume() {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      // Queued on the whiteboard thread, mirroring suspend.
      resume(_nativeHandle);
      return null;
    }
  });

  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return (Future<Void>)task;
}

@Override
public Future<Void> setCanvasBackground(Brush background_brush) {
  final Brush background_brush_1 = background_brush;

  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      // The Brush object is passed as-is, and the native side reads it when the task runs.
      setCanvasBackground(_nativeHandle, background_brush_1);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

@Override
public Future<Void> setCanvasBackgroundImage(BitmapBridge background_image) {
  final BitmapBridge background_image_1 = background_image;

  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      // The BitmapBridge object is passed as-is to the native call.
      setCanvasBackgroundImage(_nativeHandle, background_image_1);
      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

@Override
public Future<Void> setSpellChecker(ISpellChecker spellChecker) {
  final ISpellChecker spellChecker_1 = spellChecker;

  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      // The spell checker is registered natively first. It is stored only after that succeeds, so
      // a native failure leaves the previous reference in place.
      setSpellChecker(_nativeHandle, spellChecker_1);
      _spellChecker.set(spellChecker_1);
      return null;
    }
  });

  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}
/**
 * Current spell checker. It is set by setSpellChecker and cleared by clearSpellChecker, both on
 * the whiteboard thread.
 */
private AtomicReference<ISpellChecker> _spellChecker
  = new AtomicReference<ISpellChecker>();

@Override
public Future<Void> clearSpellChecker() {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      clearSpellChecker(_nativeHandle);
      // Clears the Java reference after native code has dropped the checker.
      _spellChecker.set(null);
      return null;
    }
  });

  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

@Override
public Future<Void> redrawCanvas() {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      // Queues a redraw on the whiteboard thread. It is distinct from drawCanvasToPrimarySurface
      // below, which runs on the caller's thread.
      redrawCanvas(_nativeHandle);
      return null;
    }
  });

  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

/**
 * The only place _inputSink is created. getInputSink returns whatever this method has cached, so
 * it must be called first for getInputSink to return a bridge.
 */
public InputSinkBridge getInputSinkBridge() {
  if (_inputSink == null) {
    long nativeHandle = getInputSink(_nativeHandle);
    _inputSink = new InputSinkBridge(nativeHandle, _whiteboardMethodRunner);
  }

  return _inputSink;
}

/**
 * Runs directly on the caller's thread rather than through the runner, then keeps a Java reference
 * to the listener.
 */
public void setDrawCanvasListener(IDrawCanvasListener listener) {
  setDrawCanvasListener(_nativeHandle, listener);
  _drawCanvasListener.set(listener);
}
private AtomicReference<IDrawCanvasListener> _drawCanvasListener = new AtomicReference<IDrawCanvasListener>();

/**
 * This method and the four after it call native code synchronously on the caller's thread. Callers
 * must invoke them from whatever thread native rendering expects.
 */
public void drawCanvasToPrimarySurface() {
  drawCanvasToPrimarySurface(_nativeHandle);
}

public void presentCanvas(boolean present) {
  presentCanvas(_nativeHandle, present);
}

/**
 * Returns the native timing value directly, without a future.
 */
public float getDrawCanvasElapsedTime() {
  return getDrawCanvasElapsedTime(_nativeHandle);
}

/**
 * Edges are passed as left, top, right, bottom. This differs from getAnnotationsInCanvasRegion,
 * which passes width and height.
 */
public void setViewportRect(float left, float top, float right, float bottom) {
  setViewportRect(_nativeHandle, left, top, right, bottom);
}

/**
 * Chooses the native call by direction. For example, ZOOM_IN with center (100, 200) and steps 2
 * calls zoomInCanvas(handle, 100, 200, 2). Any other direction value, including null, does
 * nothing, and zoomCenter is only read when a branch runs.
 */
public void zoomCanvas(PointF zoomCenter, ZOOM_DIRECTION direction, float steps) {
  if (direction == ZOOM_DIRECTION.ZOOM_IN) {
    zoomInCanvas(_nativeHandle, zoomCenter.x, zoomCenter.y, steps);
  }
  else if (direction == ZOOM_DIRECTION.ZOOM_OUT) {
    zoomOutCanvas(_nativeHandle, zoomCenter.x, zoomCenter.y, steps);
  }
}

@Override
public Future<Void> toggleShowVerticesForSelectedAnnotations() {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      // Toggles the vertex display for the current selection. This method and the next two have no
      // arguments or result.
      toggleShowVerticesForSelectedAnnotations(_nativeHandle);

      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

@Override
public Future<Void> toggleShowInteriorAnglesForSelectedAnnotations() {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      toggleShowInteriorAnglesForSelectedAnnotations(_nativeHandle);

      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

@Override
public Future<Void> toggleShowSideLengthsForSelectedAnnotations() {
  FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      toggleShowSideLengthsForSelectedAnnotations(_nativeHandle);

      return null;
    }
  });
  _whiteboardMethodRunner.executeOnWhiteboardThread(task);
  return task;
}

/*
 *
 * Native methods (SDK private).
 *
 */
static private native RectF getLastRedrawRect(long nativeHandle);

/**
 * Returns the reader handle stored in _workspaceCanvasFramebufferReaderNativeHandle, which is 0
 * when nothing is installed.
 */
static private native long installWorkspaceCanvasFramebufferReader(long nativeHandle);
/**
 * Needs both the workspace handle and the reader handle, which is why dispose uninstalls the
 * reader before freeing the workspace handle.
 */
static private native void uninstallWorkspaceCanvasFramebufferReader(long nativeHandle, long installWorkspaceCanvasFramebufferReaderHandle);
/**
 * Takes only the reader handle, not the workspace handle.
 */
static private native HardwareBuffer getWorkspaceCanvasFramebufferReaderHardwareBuffer(long installWorkspaceCanvasFramebufferReaderHandle);

/**
 * Each of these returns a native handle that the matching lazy getter wraps in a bridge object and
 * caches.
 */
static private native long getCanvasConfigurator(long nativeHandle);
static private native long getNavigationController(long nativeHandle);
static private native long getSelectionBoxConfigurator(long nativeHandle);
static private native long getToolPropertiesQuery(long nativeHandle);
static private native long getTextEditor(long nativeHandle);
static private native long getScreenShadeConfigurator(long nativeHandle);
static private native long getWorkspaceCoordinateMapper(long nativeHandle);
static private native long getAnnotationEditingConfigurator(long nativeHandle);
static private native long getInputSink(long nativeHandle);
static private native long getCanvasPanningZoomingStateProvider(long nativeHandle);
static private native long getToolChanger(long nativeHandle);
static private native long getToolChanger2(long nativeHandle);

/**
 * Listener objects are passed to native code as Java object references, not handles.
 */
static private native void addViewportChangedEventListener(long nativeHandle, IViewportChangedEventListener listener);
static private native void removeViewportChangedEventListener(long nativeHandle, IViewportChangedEventListener listener);
static private native void setTapGestureListener(long nativeHandle, ITapGestureListener listener);
static private native void setTapNHoldGestureListener(long nativeHandle, ITapGestureListener listener);
static private native void setDoubleTapGestureListener(long nativeHandle, IDoubleTapGestureListener listener);
static private native void addTapGestureListener2(long nativeHandle, ITapGestureListener2 listener);
static private native void addTapNHoldGestureListener2(long nativeHandle, ITapGestureListener2 listener);
static private native void setPageExtensionEventListener(long nativeHandle, IPageExtensionEventListener extensionEventListener);
static private native void setCanvasTransformChangedEventListener(long nativeHandle, ICanvasTransformChangedEventListener listener);
static private native void addCanvasTransformChangedEventListener2(long nativeHandle, ICanvasTransformChangedEventListener2 listener);
static private native void removeCanvasTransformChangedEventListener2(long nativeHandle, ICanvasTransformChangedEventListener2 listener);
static private native void setToolUseEventListener(long nativeHandle, IToolUseEventListener listener);

static private native RectF getCurrentViewportInCanvasCoordinate(long nativeHandle);

static private native void setGridVisibility(long nativeHandle, boolean visible);

static private native void drawCanvasToTexture(long nativeHandle);

static private native String saveCanvasTransformState(long nativeHandle);
static private native void restoreCanvasTransformState(long nativeHandle, String data);
static private native void insertAnnotations(long nativeHandle, long annotationListNativeHandle, boolean setWorkspaceDirty);
static private native IAnnotationList getActiveAnnotations(long nativeHandle);

static private native boolean isDirty(long nativeHandle);
static private native void setIsDirty(long nativeHandle, boolean dirty);

static private native void clear(long nativeHandle);
static private native void selectAll(long nativeHandle);
static private native void clearSelection(long nativeHandle);
static private native void deleteSelectedAnnotations(long nativeHandle);
static private native void groupSelectedAnnotations(long nativeHandle);
static private native void ungroupSelectedAnnotations(long nativeHandle);
static private native void lockSelectedAnnotations(long nativeHandle);
static private native void unlockSelectedAnnotations(long nativeHandle);
static private native void cloneSelectedAnnotations(long nativeHandle);
static private native IAnnotationList copySelectedAnnotations(long nativeHandle);
static private native IAnnotationList getSelectedAnnotations(long nativeHandle);
static private native void setSelectedAnnotations(long nativeHandle, List<UUID> annotationIds);

static private native IAnnotationList getAnnotationsInCanvasRegion(long nativeHandle, double left, double top,
                                                                  double width, double height);
static private native void pasteAnnotations(long nativeHandle, long annotationListNativeHandle,
                                            float x, float y, boolean selectAnnotations);

static private native ArrayList<ZOrderManipulationOption>  getSupportedZOrderManipulationOptionsForSelectedAnnotation(long nativeHandle);

static private native ArrayList<ZOrderManipulationOption> getSupportedZOrderManipulationOptionsForSelectedAnnotation2(
  long nativeHandle, long selectedAnnotationListHandle);

static private native boolean changeSelectedAnnotationZOrder(long nativeHandle, ZOrderManipulationOption option);

static private native double reserveNextAnnotationZIndex(long nativeHandle);
static private native void startAnnotationAnimationWithPageEnteredStartEvent(long nativeHandle);
/**
 * Receives the UUID split into its most and least significant 64-bit halves.
 */
static private native boolean switchPage(long nativeHandle, long page_id_msb, long page_id_lsb);
/**
 * The two halves of the current page id come from separate calls and are recombined by
 * getCurrentPageId.
 */
static private native long getCurrentPageIdMsb(long nativeHandle);
static private native long getCurrentPageIdLsb(long nativeHandle);

static private native boolean clearAndLoadToolId16MetadataXML(long nativeHandle, String xml);
static private native boolean clearAndLoadToolSenseBlockMetadataXML(long nativeHandle, String xml);

static private native void setToolSenseBlockToolMetadataOverlay(long nativeHandle, IToolSenseBlockToolMetadataOverlay overlay);

static private native void setToolSenseSerialNumberBlockToolMetadataProvider(long nativeHandle,
                                                                             IToolSenseSerialNumberBlockToolMetadataProvider provider);

static private native float getAbsoluteZoom(long nativeHandle);

/**
 * The suffixes 1 and 2 give the two setAbsoluteZoom overloads distinct native names.
 */
static private native void setAbsoluteZoom1(long nativeHandle, float zoom);
static private native void setAbsoluteZoom2(long nativeHandle, float zoomCenterX, float zoomCenterY, float zoom);

static private native void setCanvasBackground(long nativeHandle, Brush background_brush);
static private native void setCanvasBackgroundImage(long nativeHandle, BitmapBridge background_image);
static private native void setSpellChecker(long nativeHandle, ISpellChecker spellChecker);
static private native void clearSpellChecker(long nativeHandle);
static private native void redrawCanvas(long nativeHandle);
private static native void setDrawCanvasListener(long nativeHandle, IDrawCanvasListener listener);

static private native void drawCanvasToPrimarySurface(long nativeHandle);
static private native void presentCanvas(long nativeHandle, boolean present);
static private native float getDrawCanvasElapsedTime(long nativeHandle);
static private native void setViewportRect(long nativeHandle, float left, float top, float right, float bottom);
static private native void zoomInCanvas(long nativeHandle, float zoomCenterX, float zoomCenterY, float steps);
static private native void zoomOutCanvas(long nativeHandle, float zoomCenterX, float zoomCenterY, float steps);

static private native void toggleShowVerticesForSelectedAnnotations(long nativeHandle);
static private native void toggleShowInteriorAnglesForSelectedAnnotations(long nativeHandle);
static private native void toggleShowSideLengthsForSelectedAnnotations(long nativeHandle);

static private native void suspend(long nativeHandle);
static private native void resume(long nativeHandle);

/**
 * Called only from dispose, and only when the handle is nonzero.
 */
static private native void freeNativeHandle(long nativeHandle);

}
