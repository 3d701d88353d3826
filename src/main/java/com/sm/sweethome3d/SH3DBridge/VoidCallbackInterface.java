/*
 * Declares the JNA callback shape through which native code signals Java without passing any
 * arguments.
 */
package com.sm.sweethome3d.SH3DBridge;

import com.sun.jna.Callback;

/**
 * JNA callback that the native bridge calls through SH3DBridge.setJavaCallbackVoid.
 */
public interface VoidCallbackInterface extends Callback {
    void invoke();
}
