/*
 * Extends the read-only wrapper with edits to pages, styles, annotations, resources and previews,
 * plus copying and saving the document. Each edit follows the parent's path: check the inherited
 * _handle, call a static native method of this class, and wrap the returned long in a
 * FutureErrorCode or FutureBooleanResult. Record arguments are passed as the value of their
 * release() call rather than as objects. The constructor, open and dispose() use this class's own
 * native initialize(), open and destroy, so the handle's lifecycle runs through the read-write
 * natives.
 */
package com.norletor.bindings.iqnotebookdocument;

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle;
import com.norletor.bindings.cwbdocument.PageRecordHandle;
import com.norletor.bindings.cwbdocument.PageStyleRecordHandle;
import com.norletor.bindings.cwbloader.mnemosyne.BooleanResult;
import com.norletor.bindings.cwbloader.mnemosyne.ErrorCode;
import com.norletor.bindings.smartgraphictypes.RectD;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public class ReadWriteNotebookDocument
    extends ReadOnlyNotebookDocument
    implements IReadWriteNotebookDocument
{
    // Notebook management
    @Override
    public CompletableFuture<ErrorCode> open(String path, String password)
    {
        return new FutureErrorCode(ReadWriteNotebookDocument.open(_handle, path, password));
    }
    /**
     * Overridden so that the handle is released by this class's destroy, the counterpart of the
     * initialize() used in the constructor. Resetting the handle to 0 makes repeat calls do
     * nothing.
     */
    @Override
    public void dispose()
    {
        if (_handle != 0)
        {
            ReadWriteNotebookDocument.destroy(_handle);
            _handle = 0;
        }
    }

    /**
     * Delegates to the overridden dispose(), so collecting an instance that was never disposed
     * goes through the read-write destroy.
     */
    @Override
    public void finalize()
    {
        dispose();
    }

    /**
     * The parent's check is private and not visible here, so this class keeps its own copy with
     * the same rule: a zero handle means the document has been disposed.
     */
    private void throwIfClosed()
    {
        if (_handle == 0)
        {
            throw new IllegalStateException("NotebookDocumentBlocking is closed.");
        }
    }

    /**
     * Passes a handle from this class's native initialize() to the parent's protected constructor,
     * so the parent's no-argument constructor and its initialize() are never used.
     */
    public ReadWriteNotebookDocument()
    {
        super(ReadWriteNotebookDocument.initialize());
    }

    /**
     * The annotation's release() value is passed instead of the object. A null annotation throws
     * NullPointerException here, after the closed check has passed.
     */
    @Override
    public CompletableFuture<ErrorCode> setPageAnnotation(UUID pageId, AnnotationRecordHandle annotation)
    {
        throwIfClosed();
        return new FutureErrorCode(ReadWriteNotebookDocument.setPageAnnotation(
            _handle, pageId, annotation.release()));
    }

    /**
     * Deletion names the annotation by its UUID within the page, not by a record handle.
     */
    @Override
    public CompletableFuture<ErrorCode> deletePageAnnotation(UUID pageId, UUID annotationId)
    {
        throwIfClosed();
        return new FutureErrorCode(ReadWriteNotebookDocument.deletePageAnnotation(
            _handle, pageId, annotationId));
    }

    /**
     * Works like setPageAnnotation, but attaches the released annotation to the style given by
     * styleId.
     */
    @Override
    public CompletableFuture<ErrorCode> setStyleAnnotation(UUID styleId, AnnotationRecordHandle annotation)
    {
        throwIfClosed();
        return new FutureErrorCode(ReadWriteNotebookDocument.setStyleAnnotation(
            _handle, styleId, annotation.release()));
    }

    @Override
    public CompletableFuture<ErrorCode> deleteStyleAnnotation(UUID styleId, UUID annotationId)
    {
        throwIfClosed();
        return new FutureErrorCode(ReadWriteNotebookDocument.deleteStyleAnnotation(
            _handle, styleId, annotationId));
    }

    /**
     * The six setPage overloads differ only in the placement data sent with the released page
     * record: none, bounds, index and offset, title and index, or bounds with either position
     * form. Each one maps to the native overload with the same trailing parameters.
     */
    @Override
    public CompletableFuture<ErrorCode> setPage(PageRecordHandle page)
    {
        throwIfClosed();
        return new FutureErrorCode(ReadWriteNotebookDocument.setPage(_handle, page.release()));
    }

    /**
     * The RectD is handed to native code as an object, while the page record goes as its release()
     * value. A null page throws before anything reaches native code.
     */
    @Override
    public CompletableFuture<ErrorCode> setPage(PageRecordHandle page, RectD bounds)
    {
        throwIfClosed();
        return new FutureErrorCode(ReadWriteNotebookDocument.setPage(_handle, page.release(), bounds));
    }
    @Override
    public CompletableFuture<ErrorCode> setPage(PageRecordHandle page, int index, int offset)
    {
        throwIfClosed();
        return new FutureErrorCode(ReadWriteNotebookDocument.setPage(_handle, page.release(), index, offset));
    }
    @Override
    public CompletableFuture<ErrorCode> setPage(PageRecordHandle page, String title, int index)
    {
        throwIfClosed();
        return new FutureErrorCode(ReadWriteNotebookDocument.setPage(_handle, page.release(), title, index));
    }
    @Override
    public CompletableFuture<ErrorCode> setPage(PageRecordHandle page, RectD bounds, int index, int offset)
    {
        throwIfClosed();
        return new FutureErrorCode(ReadWriteNotebookDocument.setPage(_handle, page.release(), bounds, index, offset));
    }
    @Override
    public CompletableFuture<ErrorCode> setPage(PageRecordHandle page, RectD bounds, String title, int index)
    {
        throwIfClosed();
        return new FutureErrorCode(ReadWriteNotebookDocument.setPage(_handle, page.release(), bounds, title, index));
    }

    /**
     * Removes a page by id only; no record is involved.
     */
    @Override
    public CompletableFuture<ErrorCode> deletePage(UUID pageId)
    {
        throwIfClosed();
        return new FutureErrorCode(ReadWriteNotebookDocument.deletePage(_handle, pageId));
    }

    /**
     * Links an existing style id to a page. deletePageStyle removes that link using only the page
     * id.
     */
    @Override
    public CompletableFuture<ErrorCode> setPageStyle(UUID pageId, UUID styleId)
    {
        throwIfClosed();
        return new FutureErrorCode(ReadWriteNotebookDocument.setPageStyle(_handle, pageId, styleId));
    }

    @Override
    public CompletableFuture<ErrorCode> deletePageStyle(UUID pageId)
    {
        throwIfClosed();
        return new FutureErrorCode(ReadWriteNotebookDocument.deletePageStyle(_handle, pageId));
    }

    /**
     * Changes the bounds of a page already in the document, addressed by id. setPage with a RectD
     * sets bounds at the moment the page is stored.
     */
    @Override
    public CompletableFuture<ErrorCode> setPageBounds(UUID pageId, RectD bounds)
    {
        throwIfClosed();
        return new FutureErrorCode(ReadWriteNotebookDocument.setPageBounds(_handle, pageId, bounds));
    }

    @Override
    public CompletableFuture<ErrorCode> setPageTitle(UUID pageId, String title)
    {
        throwIfClosed();
        return new FutureErrorCode(ReadWriteNotebookDocument.setPageTitle(_handle, pageId, title));
    }

    /**
     * The two positioning forms mirror the parent's getPage lookups: index with offset, or title
     * with index.
     */
    @Override
    public CompletableFuture<ErrorCode> setPagePosition(UUID pageId, int index, int offset)
    {
        throwIfClosed();
        return new FutureErrorCode(ReadWriteNotebookDocument.setPagePosition(_handle, pageId, index, offset));
    }
    @Override
    public CompletableFuture<ErrorCode> setPagePosition(UUID pageId, String title, int index)
    {
        throwIfClosed();
        return new FutureErrorCode(ReadWriteNotebookDocument.setPagePosition(_handle, pageId, title, index));
    }

    /**
     * Styles are added as released records. deleteStyle, setStyleAnnotation and
     * deleteStyleAnnotation then refer to them by UUID.
     */
    @Override
    public CompletableFuture<ErrorCode> setStyle(PageStyleRecordHandle style)
    {
        throwIfClosed();
        return new FutureErrorCode(ReadWriteNotebookDocument.setStyle(_handle, style.release()));
    }

    @Override
    public CompletableFuture<ErrorCode> deleteStyle(UUID styleId)
    {
        throwIfClosed();
        return new FutureErrorCode(ReadWriteNotebookDocument.deleteStyle(_handle, styleId));
    }

    /**
     * Defaults overwriteIfExist to false by delegating to the three-argument overload, which also
     * performs the closed check.
     */
    @Override
    public CompletableFuture<ErrorCode> setImageResource(String resourceName, UUID resourceId)
    {
        return setImageResource(resourceName, resourceId, false);
    }

    /**
     * overwriteIfExist is passed unchanged to native code as the last argument.
     */
    @Override
    public CompletableFuture<ErrorCode> setImageResource(String resourceName, UUID resourceId, boolean overwriteIfExist)
    {
        throwIfClosed();
        return new FutureErrorCode(ReadWriteNotebookDocument.setImageResource(
            _handle, resourceName, resourceId, overwriteIfExist));
    }

    /**
     * Same defaulting as setImageResource: false is passed for overwriteIfExist.
     */
    @Override
    public CompletableFuture<ErrorCode> setSoundResource(String resourceName, UUID resourceId)
    {
        return setSoundResource(resourceName, resourceId, false);
    }

    @Override
    public CompletableFuture<ErrorCode> setSoundResource(String resourceName, UUID resourceId, boolean overwriteIfExist)
    {
        throwIfClosed();
        return new FutureErrorCode(ReadWriteNotebookDocument.setSoundResource(
            _handle, resourceName, resourceId, overwriteIfExist));
    }

    /**
     * Named resources take a path string instead of a UUID. The two-argument form passes false for
     * overwriteIfExist.
     */
    @Override
    public CompletableFuture<ErrorCode> setResource(String resourceName, String resourcePath)
    {
        return setResource(resourceName, resourcePath, false);
    }

    @Override
    public CompletableFuture<ErrorCode> setResource(String resourceName, String resourcePath, boolean overwriteIfExist)
    {
        throwIfClosed();
        return new FutureErrorCode(ReadWriteNotebookDocument.setResource(
            _handle, resourceName, resourcePath, overwriteIfExist));
    }

    /**
     * Delegates with overwriteIfExist set to false, just as the other two-argument resource
     * setters do.
     */
    @Override
    public CompletableFuture<ErrorCode> setResourceDirectory(String resourceDirectoryName, String resourceDirectoryPath)
    {
        return setResourceDirectory(resourceDirectoryName, resourceDirectoryPath, false);
    }

    @Override
    public CompletableFuture<ErrorCode> setResourceDirectory(String resourceDirectoryName, String resourceDirectoryPath, boolean overwriteIfExist)
    {
        throwIfClosed();
        return new FutureErrorCode(ReadWriteNotebookDocument.setResourceDirectory(
            _handle, resourceDirectoryName, resourceDirectoryPath, overwriteIfExist));
    }

    /**
     * Takes the image as a path string and passes it to native code unchanged.
     */
    @Override
    public CompletableFuture<ErrorCode> setPreview(String image)
    {
        throwIfClosed();
        return new FutureErrorCode(ReadWriteNotebookDocument.setPreview(_handle, image));
    }

    /**
     * Only the destination string is passed; the handle supplies the document.
     */
    @Override
    public CompletableFuture<ErrorCode> savePreview(String destinationImage)
    {
        throwIfClosed();
        return new FutureErrorCode(ReadWriteNotebookDocument.savePreview(_handle, destinationImage));
    }

    /**
     * The result is wrapped as an ErrorCode, unlike saveTo below, which produces a BooleanResult.
     */
    @Override
    public CompletableFuture<ErrorCode> copyTo(String destinationPath)
    {
        throwIfClosed();
        return new FutureErrorCode(ReadWriteNotebookDocument.copyTo(_handle, destinationPath));
    }

    /**
     * Returns a BooleanResult future instead of an ErrorCode, so callers check this result
     * differently from copyTo.
     */
    @Override
    public CompletableFuture<BooleanResult> saveTo(String destinationPath)
    {
        throwIfClosed();
        return new FutureBooleanResult(ReadWriteNotebookDocument.saveTo(_handle, destinationPath));
    }


    /**
     * These private statics share names with the parent's natives but are separate methods. Static
     * methods are not overridden, so the calls in each class bind to that class's own native
     * functions.
     */
    private static native long initialize();
    private static native void destroy(long handle);

    private static native long open(long handle, String path, String password);
    private static native long setStyle(long handle, long styleHandle);
    private static native long setStyleAnnotation(long handle, UUID styleId, long annotationHandle);
    private static native long deleteStyle(long handle, UUID styleId);
    private static native long deleteStyleAnnotation(long handle, UUID styleId, UUID annationId);
    /**
     * The native setPage overloads take the page as a long, which is the value the Java methods
     * obtain from release().
     */
    private static native long setPage(long handle, long pageHandle);
    private static native long setPage(long handle, long pageHandle, RectD bounds);
    private static native long setPage(long handle, long pageHandle, int index, int offset);
    private static native long setPage(long handle, long pageHandle, String title, int index);
    private static native long setPage(long handle, long pageHandle, RectD bounds, int index, int offset);
    private static native long setPage(long handle, long pageHandle, RectD bounds, String title, int index);
    private static native long setPageAnnotation(long handle, UUID pageId, long annotationHandle);
    private static native long deletePage(long handle, UUID pageId);
    private static native long setPageStyle(long handle, UUID pageId, UUID styleId);
    private static native long deletePageStyle(long handle, UUID pageId);
    private static native long deletePageAnnotation(long handle, UUID pageId, UUID annationId);
    private static native long setPageBounds(long handle, UUID pageId, RectD bounds);
    private static native long setPageTitle(long handle, UUID pageId, String title);
    private static native long setPagePosition(long handle, UUID pageId, int index, int offset);
    private static native long setPagePosition(long handle, UUID pageId, String title, int index);
    private static native long setImageResource(long handle, String resourceName, UUID resourceId, boolean overwriteIfExist);
    private static native long setSoundResource(long handle, String resourceName, UUID resourceId, boolean overwriteIfExist);
    private static native long setResource(long handle, String resourceName, String resourcePath, boolean overwriteIfExist);
    private static native long setResourceDirectory(long handle, String resourceDirectoryName, String resourceDirectoryPath, boolean overwriteIfExist);
    private static native long setPreview(long handle, String image);
    private static native long savePreview(long handle, String destinationImage);
    private static native long copyTo(long handle, String destinationPath);
    private static native long saveTo(long handle, String destinationPath);
}
