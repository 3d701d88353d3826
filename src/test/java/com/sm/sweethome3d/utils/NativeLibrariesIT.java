/*
 * Checks, from inside the packaged jar, three things: the native loader turns a jar resource into
 * a real file, the review library answers through its callback before requestReview returns, and
 * the Swift bridge's link and store calls run without throwing.
 */
package com.sm.sweethome3d.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sm.sweethome3d.SH3DBridge.SH3DBridge;
import com.sm.sweethome3d.SH3DBridge.SwiftBridgeLoader;
import com.sm.sweethome3d.review.RequestReviewLibrary;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Runs against the packaged jar, where the native libraries are found as the program finds them.
 */
class NativeLibrariesIT {
    @Test
    void librariesAreLoadedFromTheJarAndAnswer() throws Exception {
        assertTrue(NativeLibraryLoader.isRunningFromJar());
        assertTrue(SH3DBridge.isRunningFromJar());
        // loadLibrary returns a path, and the test requires that path to name an existing file.
        assertTrue(new File(NativeLibraryLoader.loadLibrary("/windows/x64/ClassLibrary1.dll", "ClassLibrary1.dll")).isFile());

        RequestReviewLibrary library = RequestReviewLibrary.loadLibrary();
        List<String> answers = new ArrayList<>();
        library.requestReview(true, (message, success) -> answers.add(message + " " + success));
        // The list is read right after the call, so it holds the answer only if the callback runs
        // synchronously.
        assertEquals(List.of("review requested true"), answers);
        library.openStore();

        // None of the bridge calls below is asserted; they pass as long as none throws.
        SH3DBridge bridge = SwiftBridgeLoader.getInstance().libraryBridge;
        bridge.openURL("https://app.example/page");
        bridge.openAppStoreReview();
        bridge.openAppStoreRating();
        bridge.openStore();
    }
}
