/*
 * Checks that SystemUtility.openUrlInBrowser, on an emulated macOS 13 arm64 system, hands the URL
 * to the bridge's openURL. SwiftBridgeLoader is preset with a JDK proxy that records every call
 * made to it.
 */
package com.sm.sweethome3d.SH3DBridge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sm.sweethome3d.utils.SystemUtility;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SwiftBridgeTest {
    @Test
    void linkOpensThroughTheBridgeOnMacOS13Arm() {
        List<String> calls = new ArrayList<>();
        // Presetting the instance keeps getInstance from calling SH3DBridge.init, so every bridge
        // call reaches the proxy.
        SwiftBridgeLoader.instance = new SwiftBridgeLoader();
        SwiftBridgeLoader.instance.libraryBridge = (SH3DBridge) Proxy.newProxyInstance(SH3DBridge.class.getClassLoader(),
                new Class<?>[] {SH3DBridge.class}, (proxy, method, args) -> calls.add(method.getName() + " " + args[0]));
        String arch = System.getProperty("os.arch");
        System.setProperty("stubs.os.name", "Mac OS X");
        System.setProperty("os.version", "13.0");
        System.setProperty("os.arch", "aarch64");
        // os.arch is a real JVM property, so its value is restored in finally. stubs.os.name and
        // os.version are left set.
        try {
            SystemUtility.openUrlInBrowser("https://app.example/page");
        } finally {
            System.setProperty("os.arch", arch);
        }
        assertEquals(List.of("openURL https://app.example/page"), calls);
    }
}
