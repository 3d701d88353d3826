/*
 * Adapts AWT resize events to a ResizeCallback, passing each componentResized event unchanged to
 * the callback given at construction.
 */
package com.sm.eteks.sweethome3d.pro.banner;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public class ComponentResizeListener extends ComponentAdapter {

    ResizeCallback onResizeCallback;
    public ComponentResizeListener(ResizeCallback onResizeCallback) {
        this.onResizeCallback = onResizeCallback;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        this.onResizeCallback.onResize(e);
    }
}
