/*
 * Adds adorners, shows or places them, and registers listeners for selection changes and adorner
 * presses; showAdorner uses the ids given to addAdorner.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.Bitmap;

public interface ISelectionBoxConfigurator {
    void addAdorner(int adornerId, Bitmap image, Bitmap pressedImage);
    void showAdorner(int adornerId, boolean visible, boolean enabled);
    void showAdornerAt(AdornerAlignment alignment);
    void register(IAnnotationSelectionChangedEventListener listener);
    void register(ISelectionAdornerHandler handler);
}
