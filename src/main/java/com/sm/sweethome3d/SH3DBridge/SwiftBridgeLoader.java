/*
 * Holds one SH3DBridge library handle, created by SH3DBridge.init on the first getInstance call
 * and returned unchanged on every later call.
 */
package com.sm.sweethome3d.SH3DBridge;

/**
 * Lazy singleton holding the bridge library loaded by SH3DBridge.init().
 */
public class SwiftBridgeLoader {
    /**
     * Package-visible so tests can preset an instance with their own libraryBridge, which
     * getInstance then returns without ever calling SH3DBridge.init.
     */
    static SwiftBridgeLoader instance = null;
    public SH3DBridge libraryBridge;

    public static SwiftBridgeLoader getInstance() {
        if (instance == null) {
            instance = new SwiftBridgeLoader();
            instance.libraryBridge = SH3DBridge.init();
        }
        return instance;
    }
}
