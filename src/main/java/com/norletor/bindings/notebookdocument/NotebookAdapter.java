package com.norletor.bindings.notebookdocument;

import com.norletor.bindings.cwbdocument.UuidProvider;
import com.norletor.bindings.notebookdocument.cwb.v1.CWBPageFactory;
import com.norletor.bindings.notebookdocument.cwb.v1.NotebookPageFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * An adapter for Open Notebook format.
 */
public class NotebookAdapter {
    /**
     * Zero means no native adapter exists. It is set by open() and reset to zero by close().
     */
    private long nativeHandle;
    private File workingDirectory;
    private Options options;

    /**
     * Construct a Notebook Adapter.
     */
    @SuppressWarnings("WeakerAccess")
    public NotebookAdapter() {
        this.options = new Options();
    }

    /**
     * Construct a Notebook Adapter with given options.
     * The adapter keeps its own Options object; the option lists are shared by reference.
     */
    @SuppressWarnings("WeakerAccess")
    public NotebookAdapter(Options options) {
        // The Options object is new, but its lists are shared, so later changes to the caller's
        // lists reach this adapter. A null argument throws NullPointerException at the next line.
        this.options = new Options();
        this.options.enableBackreferenceProperties = options.enableBackreferenceProperties;
        this.options.supportedWidgets = options.supportedWidgets;
        this.options.ignoredPageElements = options.ignoredPageElements;
    }

    /**
     * Only the handle is checked, not the open state. After a failed open the handle stays set, so
     * getLastError can still report the cause.
     */
    private void throwIfClosed() {
        if (nativeHandle == 0) {
            throw new IllegalStateException("NotebookAdapter is already closed.");
        }
    }

    /**
     * Create page factory with build in Notebook Page Factory.
     */
    @SuppressWarnings("WeakerAccess")
    public CWBPageFactory createPageFactory() {
        // No closed check is done, so this works before open() and after close().
        return new NotebookPageFactory(options);
    }

    /**
     * Get the last error message from the Notebook Adapter.
     */
    @SuppressWarnings("WeakerAccess")
    public String getLastError()
    {
        throwIfClosed();
        return getLastError(nativeHandle);
    }

    /**
     * Tests for zero first so the native isOpen never gets a null handle.
     */
    private boolean isOpen() {
        return nativeHandle == 0 ? false : isOpen(nativeHandle);
    }

    /**
     * Opens notebook file. The working directory is checked against the md5
     * of the notebook file before opening.
     *
     * @param notebookFile The path for *.cwb file in file system.
     * @param workingDirectory The path to a temporary directory where contents of the *.cwb file will be extracted.
     * @return True if file was succesfully opened.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean open(String notebookFile, String workingDirectory)
    {
        return open(notebookFile, workingDirectory, null);
    }

    /**
     * Opens notebook file. The working directory is checked against the md5
     * of the notebook file before opening.
     *
     * @param notebookFile The path for *.cwb file in file system.
     * @param workingDirectory The path to a temporary directory where contents of the *.cwb file will be extracted.
     * @param provider The optional UuidProvider.
     * @return True if file was succesfully opened.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean open(String notebookFile, String workingDirectory, UuidProvider provider)
    {
        Objects.requireNonNull(notebookFile, "File shouldn't be null");
        // Only a file the native side reports as open blocks this. A retry after a failed open
        // passes this check.
        if (isOpen()) {
            throw new IllegalStateException("File already opened. Create a new adapter object to open a new file.");
        }

        // Release any native adapter left by an earlier open attempt.
        close();

        // A handle of zero tells the native side that no UuidProvider was given.
        if (provider != null) {
            nativeHandle = initialize(provider.getHandle());
        } else {
            nativeHandle = initialize(0);
        }

        // The native adapter already exists here, and new File(null) throws NullPointerException
        // when workingDirectory is null.
        this.workingDirectory = new File(workingDirectory);
        // Check the md5 of the working directory against the notebook file
        Md5Synchronizer synchronizer = new Md5Synchronizer(this.workingDirectory);
        synchronizer.checkMd5ForFile(new File(notebookFile));
        
        // Runs after the md5 check, so the native side sees the directory as the check left it.
        return open(nativeHandle, notebookFile, workingDirectory);
    }

    /**
     * Close the *.cwb file.
     */
    @SuppressWarnings("WeakerAccess")
    public void close()
    {
        // Calling close() more than once is harmless. The working directory is kept on disk.
        if (nativeHandle != 0) {
            close(nativeHandle, false);
            // After the reset, every method that checks the handle throws IllegalStateException.
            nativeHandle = 0;
        }
    }

    private void close(long handle, boolean clearWorkingDirectory)
    {
        // The file is closed before the adapter is destroyed. After destroy the handle must not be
        // used again.
        close(handle);
        destroy(handle);
        if (clearWorkingDirectory) {
            Md5Synchronizer.delete(workingDirectory);
        }
    }
    
    /**
     * Get the notebook title.
     */
    @SuppressWarnings("WeakerAccess")
    public String getTitle()
    {
        throwIfClosed();
        return getTitle(nativeHandle);
    }

    /**
     * Get the notebook title.
     */
    @SuppressWarnings("WeakerAccess")
    public static String getTitle(String cwbFile)
    {
        // A null path gives an empty title without a native call.
        if (cwbFile == null) {
            return "";
        }
        return getTitleStatic(cwbFile);
    }

    /**
     * Get path to preview file.
     */
    @SuppressWarnings("WeakerAccess")
    public String getPreviewFilePath()
    {
        throwIfClosed();
        return getPreviewFilePath(nativeHandle);
    }

    /**
     * Get the page group description.
     */
    @SuppressWarnings("WeakerAccess")
    public PageGroupsDescriptor getPageGroupsDescriptor()
    {
        throwIfClosed();
        return getPageGroupsDescriptor(nativeHandle);
    }

    /**
     * Return the pointer to the base 64 encoded image resource manager.
     */
    public long getUnsafePointerToBase64EncodedImageResourceManager()
    {
        throwIfClosed();
        return getUnsafePointerToBase64EncodedImageResourceManager(nativeHandle);
    }

    /**
     * Get the resource data.
     */
    @SuppressWarnings("WeakerAccess")
    public String getResource(String identifier)
    {
        throwIfClosed();
        return getResource(nativeHandle, identifier);
    }

    /**
     * Check if resource is unsupported.
     */
    public boolean isUnsupportedResource(String identifier)
    {
        throwIfClosed();
        return isUnsupportedResource(nativeHandle, identifier);
    }

    /**
     * Get the page size in svg by the page index.
     */
    @SuppressWarnings("WeakerAccess")
    public long getPageSVGSize(int actionIndex, int groupId)
    {
        throwIfClosed();
        return getPageSVGSize(nativeHandle, actionIndex, groupId);
    }

    /**
     * Get the page id by the page index.
     */
    @SuppressWarnings("WeakerAccess")
    public UUID getPageId(int actionIndex, int groupId)
    {
        throwIfClosed();
        // UUID.fromString throws IllegalArgumentException if the native id is not in UUID form.
        return UUID.fromString(getPageId(nativeHandle, actionIndex, groupId));
    }

    /**
     * Load a page by the page index.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean loadPage(int actionIndex, int groupId, PageLayer layer, IPageFactory factory)
    {
        throwIfClosed();
        return loadPage(nativeHandle, actionIndex, groupId, layer, factory);
    }

    /**
     * Fill the given map with the loaded resources.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean getLoadedResources(Map<String, String> resources)
    {
        throwIfClosed();
        return getLoadedResources(nativeHandle, resources);
    }

    private native static long initialize(long uuidProviderHandle);
    private native static void destroy(long adapterHandle);
    private native static String getLastError(long adapterHandle);
    private native static boolean isOpen(long adapterHandle);
    private native static boolean open(long adapterHandle, String notebookFile, String workingDirectory);
    private native static void close(long adapterHandle);
    private native static String getTitle(long adapterHandle);
    private native static String getTitleStatic(String cwbFile);
    private native static String getPreviewFilePath(long adapterHandle);
    private native static PageGroupsDescriptor getPageGroupsDescriptor(long adapterHandle);
    private native static String getResource(long adapterHandle, String identifier);
    private native static boolean isUnsupportedResource(long adapterHandle, String identifier);
    private native static long getPageSVGSize(long adapterHandle, int actionIndex, int groupId);
    private native static String getPageId(long adapterHandle, int actionIndex, int groupId);
    private native static boolean loadPage(long adapterHandle, int actionIndex, int groupId, PageLayer layer, IPageFactory factory);
    private native static boolean getLoadedResources(long adapterHandle, Map<String, String> resources);
    private native static long getUnsafePointerToBase64EncodedImageResourceManager(long adapterHandle);

    /**
     * Options for notebook adapter.
     */
    @SuppressWarnings("WeakerAccess")
    public static class Options {
        public List<Integer> enableBackreferenceProperties;
        public List<String> supportedWidgets;
        public List<String> ignoredPageElements;

        /**
         * Every list starts empty and non-null, so the default adapter enables nothing extra.
         */
        public Options() {
            this.enableBackreferenceProperties = new ArrayList<>();
            this.supportedWidgets = new ArrayList<>();
            this.ignoredPageElements = new ArrayList<>();
        }
    }
}
