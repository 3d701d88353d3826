/*
 * One-method callback that receives the ComponentEvent of a component resize.
 */
package com.sm.eteks.sweethome3d.pro.banner;

import java.awt.event.ComponentEvent;

public interface ResizeCallback {
    void onResize(ComponentEvent e);
}
