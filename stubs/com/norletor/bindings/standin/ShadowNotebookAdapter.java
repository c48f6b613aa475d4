// A stand-in for the native whiteboard engine's notebook reader, which can't be had here: answers the
// native methods of NotebookAdapter with NotebookReader.
package com.norletor.bindings.standin;

import com.norletor.bindings.notebookdocument.IPageFactory;
import com.norletor.bindings.notebookdocument.PageGroupsDescriptor;
import com.norletor.bindings.notebookdocument.PageLayer;
import com.norletor.bindings.notebookdocument.cwb.v1.NotebookPageFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

@Implements(className = "com.norletor.bindings.notebookdocument.NotebookAdapter", isInAndroidSdk = false)
public class ShadowNotebookAdapter {
    private static NotebookReader reader(long handle) {
        return Handles.INSTANCE.get(handle);
    }

    @Implementation protected static long initialize(long uuidProviderHandle) {
        return Handles.INSTANCE.add(NotebookReader.Companion.forProvider(uuidProviderHandle));
    }
    @Implementation protected static void destroy(long h) { Handles.INSTANCE.remove(h); }
    @Implementation protected static String getLastError(long h) { return reader(h).getLastError(); }
    @Implementation protected static boolean isOpen(long h) { return reader(h).isOpen(); }
    @Implementation protected static boolean open(long h, String notebookFile, String workingDirectory) {
        return reader(h).open(notebookFile, workingDirectory);
    }
    @Implementation protected static void close(long h) { reader(h).close(); }
    @Implementation protected static String getTitle(long h) { return reader(h).title(); }
    @Implementation protected static String getTitleStatic(String cwbFile) { return NotebookReader.Companion.titleOfFile(cwbFile); }
    @Implementation protected static String getPreviewFilePath(long h) { return reader(h).previewPath(); }
    @Implementation protected static PageGroupsDescriptor getPageGroupsDescriptor(long h) { return reader(h).pageGroups(); }
    @Implementation protected static String getResource(long h, String identifier) { return reader(h).resource(identifier); }
    @Implementation protected static boolean isUnsupportedResource(long h, String identifier) { return reader(h).isUnsupportedResource(identifier); }
    @Implementation protected static long getPageSVGSize(long h, int group, int page) { return reader(h).pageSvgSize(group, page); }
    @Implementation protected static String getPageId(long h, int group, int page) { return reader(h).pageId(group, page); }
    @Implementation protected static boolean loadPage(long h, int group, int page, PageLayer layer, IPageFactory factory) {
        boolean backReferences = factory instanceof NotebookPageFactory
                && !((NotebookPageFactory) factory).getOptions().enableBackreferenceProperties.isEmpty();
        return reader(h).loadPage(group, page, layer, factory, backReferences);
    }
    @Implementation protected static boolean getLoadedResources(long h, Map<String, String> resources) { return reader(h).loadedResources(resources); }
    @Implementation protected static long getUnsafePointerToBase64EncodedImageResourceManager(long h) { return reader(h).getImageCache(); }
}
