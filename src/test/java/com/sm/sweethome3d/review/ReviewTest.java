/*
 * Drives ReviewUtility's popup triggered by saves, its buttons and its store opening, in emulated
 * Windows or macOS mode. NativeStandIn records the native calls, and System.out is recorded to
 * catch the analytics lines. save runs openAppReview on the event thread, and if a popup holding a
 * JFXPanel shows up, it hides that popup so the call can return. clickInPopup shows the popup
 * directly, waits for the bundled HTML page to load in its WebView, then clicks a button by
 * element id through JavaScript on the JavaFX thread.
 */
package com.sm.sweethome3d.review;

import static com.sm.sweethome3d.TestTools.await;
import static com.sm.sweethome3d.TestTools.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sm.sweethome3d.TestTools;
import com.sm.sweethome3d.remoteconfig.RemoteConfig;
import com.sm.sweethome3d.utils.UserPrefUtility;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Review popup on saves, its buttons and the store page, in Windows mode unless said otherwise.
 */
class ReviewTest {
    /**
     * Shared by all tests because install sets it on the ReviewUtility singleton only once. Its
     * calls list is cleared before each test instead.
     */
    private static NativeStandIn nativeLibrary;
    private static ByteArrayOutputStream output;

    @BeforeAll
    static void installNativeStandIn() {
        nativeLibrary = NativeStandIn.install();
        output = TestTools.recordOutput();
    }

    @BeforeEach
    void windowsMode() {
        System.setProperty("stubs.os.name", "Windows 10");
        // Preferences are reset before each test so that state left by earlier tests does not
        // carry over.
        UserPrefUtility.resetPrefs();
        nativeLibrary.calls.clear();
    }

    @Test
    void popupShowsOnMultiplesOfSavesUntilTheUserWroteAReview() throws Exception {
        saveConfig(false);
        List<Boolean> popups = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            popups.add(save());
        }
        // With this config, only the second of the first four saves shows the popup.
        assertEquals(List.of(false, true, false, false), popups);
        // After a config with showReviewForTest set to true is saved, the fifth save shows nothing
        // and the sixth shows the popup.
        saveConfig(true);
        assertFalse(save());
        assertTrue(save());
    }

    @Test
    void macOSOpensTheStoreRatingOnItsMultiple() throws Exception {
        System.setProperty("stubs.os.name", "Mac OS X");
        saveConfig(false);
        save();
        save();
        // Nothing reaches the native library on the first two saves. The third save calls
        // openAppStoreRating exactly once.
        assertFalse(nativeLibrary.calls.contains("openAppStoreRating"));
        save();
        assertEquals(List.of("openAppStoreRating"), nativeLibrary.calls);
    }

    @Test
    void reviewButtonAsksTheStoreForAReviewAndNoThanksCloses() throws Exception {
        saveConfig(false);
        clickInPopup("review");
        // The review button leads to exactly one requestReview call. The printed callback line
        // carries the text that NativeStandIn passes to the callback.
        assertEquals(List.of("requestReview"), nativeLibrary.calls);
        String printed = output.toString();
        assertTrue(printed.contains("Analytics event: screen leave_review_appeared"));
        assertTrue(printed.contains("Analytics event: screen leave_review_tapped"));
        assertTrue(printed.contains("Java callback received -> review requested"));

        clickInPopup("no-thanks");
        // The no-thanks button adds no native call, so the list still holds only the earlier
        // requestReview.
        assertEquals(List.of("requestReview"), nativeLibrary.calls);
        assertTrue(output.toString().contains("Analytics event: screen no_thanks_tapped"));
    }

    @Test
    void storePageReachesTheNativeLibrary() {
        // true here is the fromBanner value that appears in the printed analytics line.
        ReviewUtility.getInstance().openAppStorePage(true);
        assertEquals(List.of("openStore"), nativeLibrary.calls);
        assertTrue(output.toString().contains("Analytics event: opening_store fromBanner=true"));
    }

    private static void saveConfig(boolean showReviewForTest) {
        // Stores a config as if it had been fetched remotely. Only showReviewForTest differs
        // between the tests.
        UserPrefUtility.initFromRemoteConfig(new RemoteConfig(2, 3, 2, "test", showReviewForTest, false,
                600, 900, 900, 20, "", false, false, true));
    }

    /**
     * Saves as the host's Save action does, and returns true if that showed the popup, then closed.
     */
    private static boolean save() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // invokeLater is used rather than invokeAndWait, because openAppReview may not return
        // while its popup is showing, and this thread has to find and hide that popup.
        EventQueue.invokeLater(() -> {
            ReviewUtility.getInstance().openAppReview(true, false);
            done.set(true);
        });
        // The wait ends when either the call has returned or a popup is showing, whichever happens
        // first.
        await(() -> done.get() || shownPopup() != null, "save");
        JDialog popup = shownPopup();
        if (popup != null) {
            // Hiding the popup on the event thread lets openAppReview return, which the second
            // wait then confirms.
            EventQueue.invokeAndWait(() -> popup.setVisible(false));
            await(done::get, "end of save");
        }
        return popup != null;
    }

    private static JDialog shownPopup() {
        for (Window window : Window.getWindows()) {
            // Only a showing JDialog that holds a JFXPanel counts, which tells the popup apart
            // from any other dialog.
            if (window instanceof JDialog && window.isShowing()
                    && find(window, JFXPanel.class, panel -> true) != null) {
                return (JDialog) window;
            }
        }
        return null;
    }

    private static void clickInPopup(String buttonId) throws Exception {
        // displayView is queued on the event thread so this thread can keep polling while the
        // popup shows.
        EventQueue.invokeLater(() -> new ReviewPopupView().displayView());
        await(() -> shownPopup() != null, "review popup");
        JDialog popup = shownPopup();
        JFXPanel panel = find(popup, JFXPanel.class, p -> true);
        // The WebView must have finished loading the bundled page before any click, or
        // getElementById would find no button to click.
        await(() -> onFx(() -> {
            WebEngine engine = ((WebView) panel.getScene().getRoot()).getEngine();
            return engine.getLoadWorker().getState() == Worker.State.SUCCEEDED
                    && engine.getLocation().endsWith("/com/sm/sweethome3d/review/review_popup.html");
        }), "bundled review page");
        // executeScript has to run on the JavaFX thread, hence the call through onFx.
        onFx(() -> ((WebView) panel.getScene().getRoot()).getEngine()
                .executeScript("document.getElementById('" + buttonId + "').click()"));
        // Each button is expected to close the popup.
        await(() -> !popup.isVisible(), "popup closed");
    }

    /**
     * Blocks until the JavaFX thread has run task, and turns any failure into an
     * IllegalStateException. The JavaFX runtime must already be running, which creating the
     * popup's JFXPanel takes care of.
     */
    private static <T> T onFx(Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        Platform.runLater(future);
        try {
            return future.get();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
