/*
 * Wraps a native read-only notebook document behind asynchronous calls. Each query checks that the
 * inherited _handle is nonzero, passes it with its arguments to a matching static native method,
 * and wraps the long that method returns in a Future* object returned as a CompletableFuture. The
 * handle comes from the native initialize() in the public constructor, or from a subclass through
 * the protected constructor. dispose() destroys the handle once and sets it to 0, after which
 * every query except open throws.
 */
package com.norletor.bindings.iqnotebookdocument;

import com.norletor.bindings.cwbloader.mnemosyne.BooleanResult;
import com.norletor.bindings.cwbloader.mnemosyne.DocumentOutlineResult;
import com.norletor.bindings.cwbloader.mnemosyne.ErrorCode;
import com.norletor.bindings.cwbloader.mnemosyne.PageDescriptionResult;
import com.norletor.bindings.cwbloader.mnemosyne.StringResult;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public class ReadOnlyNotebookDocument
    extends NotebookDocument
    implements IReadOnlyNotebookDocument
{
    /**
     * The native object is created before the superclass constructor runs, so _handle is already
     * set when any method can be called.
     */
    public ReadOnlyNotebookDocument()
    {
        super(ReadOnlyNotebookDocument.initialize());
    }

    /**
     * Lets a subclass supply a handle from its own native initialize(), so building a subclass
     * instance does not also run this class's initialize().
     */
    protected ReadOnlyNotebookDocument(long handle)
    {
        super(handle);
    }

    /**
     * Unlike the queries, open does not call throwIfClosed(); it hands the current _handle, path
     * and password straight to native code.
     */
    @Override
    public CompletableFuture<ErrorCode> open(String path, String password)
    {
        return new FutureErrorCode(ReadOnlyNotebookDocument.open(_handle, path, password));
    }

    /**
     * Closing goes through native code but leaves _handle nonzero, so throwIfClosed() does not
     * reject later calls; only dispose() sets the handle to 0.
     */
    @Override
    public CompletableFuture<ErrorCode> close()
    {
        throwIfClosed();
        return new FutureErrorCode(ReadOnlyNotebookDocument.close(_handle));
    }

    /**
     * The zero check together with the reset to 0 makes repeat calls do nothing, so an explicit
     * dispose() followed by finalize() destroys the handle only once.
     */
    public void dispose()
    {
        if (_handle != 0)
        {
            ReadOnlyNotebookDocument.destroy(_handle);
            _handle = 0;
        }
    }

    /**
     * May be run by the garbage collector, so an instance that was never disposed can still have
     * its native object destroyed.
     */
    @Override
    public void finalize()
    {
        dispose();
    }

    /**
     * A zero handle means dispose() has run, so the call is refused with an IllegalStateException
     * before native code ever sees that handle.
     */
    private void throwIfClosed()
    {
        if (_handle == 0)
        {
            throw new IllegalStateException("NotebookDocumentBlocking is closed.");
        }
    }

    @Override
    public CompletableFuture<DocumentOutlineResult> getDocumentOutline()
    {
        throwIfClosed();
        return new FutureDocumentOutlineResult(
            ReadOnlyNotebookDocument.getDocumentOutline(_handle));
    }

    /**
     * Image and sound lookups identify a resource by UUID, while isResourceRegistered and
     * getResourcePath take a name string.
     */
    @Override
    public CompletableFuture<BooleanResult> isImageResourceRegistered(UUID resourceId)
    {
        throwIfClosed();
        return new FutureBooleanResult(
            ReadOnlyNotebookDocument.isImageResourceRegistered(_handle, resourceId));
    }

    @Override
    public CompletableFuture<BooleanResult> isSoundResourceRegistered(UUID resourceId)
    {
        throwIfClosed();
        return new FutureBooleanResult(
            ReadOnlyNotebookDocument.isSoundResourceRegistered(_handle, resourceId));
    }

    @Override
    public CompletableFuture<BooleanResult> isResourceRegistered(String name)
    {
        throwIfClosed();
        return new FutureBooleanResult(ReadOnlyNotebookDocument.isResourceRegistered(_handle, name));
    }

    @Override
    public CompletableFuture<StringResult> getImageResourcePath(UUID resourceId)
    {
        throwIfClosed();
        return new FutureStringResult(
            ReadOnlyNotebookDocument.getImageResourcePath(_handle, resourceId));
    }

    @Override
    public CompletableFuture<StringResult> getSoundResourcePath(UUID resourceId)
    {
        throwIfClosed();
        return new FutureStringResult(
            ReadOnlyNotebookDocument.getSoundResourcePath(_handle, resourceId));
    }

    @Override
    public CompletableFuture<StringResult> getResourcePath(String name)
    {
        throwIfClosed();
        return new FutureStringResult(ReadOnlyNotebookDocument.getResourcePath(_handle, name));
    }

    /**
     * The three getPage overloads select a page by index and offset, by title and index, or by
     * page id. Each one maps to the native overload with the same parameter types after the
     * handle.
     */
    @Override
    public CompletableFuture<PageDescriptionResult> getPage(int index, int offset)
    {
        throwIfClosed();
        return new FuturePageDescriptionResult(ReadOnlyNotebookDocument.getPage(_handle, index, offset));
    }

    @Override
    public CompletableFuture<PageDescriptionResult> getPage(String title, int index)
    {
        throwIfClosed();
        return new FuturePageDescriptionResult(ReadOnlyNotebookDocument.getPage(_handle, title, index));
    }

    @Override
    public CompletableFuture<PageDescriptionResult> getPage(UUID pageId)
    {
        throwIfClosed();
        return new FuturePageDescriptionResult(ReadOnlyNotebookDocument.getPage(_handle, pageId));
    }

    /**
     * The natives are static and receive the handle explicitly, so each instance's native state is
     * reached only through _handle.
     */
    private static native long initialize();
    private static native void destroy(long handle);

    /**
     * Every native except destroy returns a long, which the Java method wraps in the Future type
     * for its result.
     */
    private static native long close(long handle);
    private static native long open(long handle, String path, String password);
    private static native long getDocumentOutline(long handle);
    private static native long isImageResourceRegistered(long handle, UUID resourceId);
    private static native long isSoundResourceRegistered(long handle, UUID resourceId);
    private static native long isResourceRegistered(long handle, String name);
    private static native long getImageResourcePath(long handle, UUID resourceId);
    private static native long getSoundResourcePath(long handle, UUID resourceId);
    private static native long getResourcePath(long handle, String name);
    private static native long getPage(long handle, int index, int offset);
    private static native long getPage(long handle, String title, int index);
    private static native long getPage(long handle, UUID pageId);
}
