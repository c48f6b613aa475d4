package com.norletor.bindings.whiteboard;

import com.norletor.bindings.whiteboard.document.IDocument;
import com.norletor.bindings.whiteboard.settings.IWhiteboardSettings;

/** One whiteboard of the engine: its document, the workspace that shows it, previews and settings. */
public interface IWhiteboard {
    IDocument getDocument();
    IWorkspace getWorkspace();
    IPagePreview getPagePreview();
    IWhiteboardSettings getSettings();
}
