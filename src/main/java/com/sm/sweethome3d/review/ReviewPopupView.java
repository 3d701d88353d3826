/*
 * Shows a modal review prompt whose content is an HTML page in a JavaFX WebView hosted inside a
 * Swing dialog. displayView builds the frame, dialog and web view once and re-shows the same
 * dialog on later calls. Page button clicks are routed by element id to the store review flow or
 * to a decline; each logs an analytics event and hides the dialog through closeWindow. A focus
 * listener logs a close via the window control as a decline.
 */
package com.sm.sweethome3d.review;

import com.eteks.sweethome3d.analytics.AnalyticsCons;
import com.eteks.sweethome3d.analytics.AnalyticsData;
import com.eteks.sweethome3d.analytics.AnalyticsManager;
import com.eteks.sweethome3d.swing.SwingTools;
import com.sm.sweethome3d.utils.LogUtility;
import com.sm.sweethome3d.utils.UserPrefUtility;

import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebView;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

public class ReviewPopupView extends JRootPane {

    private JFrame frame;
    /**
     * Set when a page button hid the dialog, so the focus listener does not also record the close
     * as a decline.
     */
    private boolean closedByTappingInsideDialog = false;
    private JDialog dialog;

    public void displayView() {
        AnalyticsManager.getInstance().manageData(AnalyticsData.screen(AnalyticsCons.MS_LEAVE_REVIEW_APPEARED));

        // The frame and dialog are built only on the first call; later calls re-show the hidden
        // dialog with the page already loaded.
        if (frame == null) {
            // The frame takes this view as its root pane and owns the dialog; its size is the
            // template for the dialog.
            frame = new JFrame() {
                {
                    setRootPane(ReviewPopupView.this);
                }
            };
            frame.setTitle("");
            frame.applyComponentOrientation(ComponentOrientation.getOrientation(Locale.getDefault()));
            computeFrameBounds(frame);

            // This panel will contain the web view
            JFXPanel jfxPanel = new JFXPanel();
            // JavaFX nodes must be created and touched on the JavaFX application thread, so the
            // web view is built asynchronously while the Swing dialog is set up below.
            Platform.runLater(() -> {
                WebView webView = new WebView();
                jfxPanel.setScene(new Scene(webView));

                // Load the remote popup page
                URL fileURL;

                try {
                    fileURL = new URL("https://remote-host.example/review/review_popup.html");
                    webView.getEngine().load(fileURL.toString());
                } catch (MalformedURLException murlex) {
                    murlex.printStackTrace();
                }


                webView.getEngine().getLoadWorker().stateProperty().addListener(
                        new ChangeListener<Worker.State>() {
                            @Override
                            public void changed(ObservableValue<? extends Worker.State> ov, Worker.State oldState, Worker.State newState) {
                                // Click listeners can only be attached once the document exists,
                                // which is after a successful load; each success, including that
                                // of the fallback page, attaches them to every button element.
                                if (newState == Worker.State.SUCCEEDED) {

                                    // Event Listener
                                    EventListener listener = new EventListener() {
                                        @Override
                                        public void handleEvent(Event ev) {
                                            // Print out what id of the button was tapped
                                            String id = ((Element) ev.getTarget()).getAttribute("id");
                                            LogUtility.log(id);

                                            // Routing relies on substrings of the button id; an id
                                            // matching neither pattern only logs.
                                            if (id.contains("review")) {
                                                // Open store review dialog
                                                AnalyticsManager.getInstance().manageData(AnalyticsData.screen(AnalyticsCons.MS_LEAVE_REVIEW_TAPPED));
                                                ReviewUtility.getInstance().openAppReview(false, false);
                                                closedByTappingInsideDialog = true;
                                                closeWindow(jfxPanel);
                                            } else if (id.contains("no-thanks")) {
                                                AnalyticsManager.getInstance().manageData(AnalyticsData.screen(AnalyticsCons.MS_NO_THANKS_TAPPED));
                                                closedByTappingInsideDialog = true;
                                                closeWindow(jfxPanel);
                                            }
                                        }
                                    };

                                    // Get buttons
                                    NodeList nodeList = webView.getEngine().getDocument().getElementsByTagName("button");
                                    for (int i = 0; i < nodeList.getLength(); i++) {
                                        ((EventTarget) nodeList.item(i)).addEventListener("click", listener, false);
                                    }
                                }

                                // If the remote page fails to load, the copy bundled as a
                                // class-path resource is loaded instead.
                                if (newState == Worker.State.FAILED) {
                                    URL url = ReviewPopupView.class.getResource("/com/sm/sweethome3d/review/review_popup.html");
                                    webView.getEngine().load(url.toString());
                                }
                            }
                        });
                // Reloads the requested page so that a load cycle runs with the state listener
                // already attached.
                webView.getEngine().reload();
            });

            // Present the frame
            // This frame will act as a wrapper to show the JavaFX webview
            frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            frame.setState(Frame.NORMAL);

            dialog = new JDialog(frame);
            // A modal dialog makes setVisible(true) block the caller until the dialog is hidden,
            // so displayView returns only after the user has closed the prompt.
            dialog.setModal(true);
            dialog.setAlwaysOnTop(true);
            dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            dialog.setSize(frame.getWidth(), frame.getHeight());
            dialog.setResizable(false);
            dialog.add(jfxPanel);
            Dimension d = getToolkit().getScreenSize();
            // Centers the dialog on the full screen: on 1920 x 1080 with a 600 x 750 frame it is
            // placed at (660, 165).
            dialog.setLocation((int) d.getWidth() / 2 - frame.getWidth() / 2, (int) d.getHeight() / 2 - frame.getHeight() / 2);
            dialog.addWindowFocusListener(new WindowFocusListener() {
                @Override
                public void windowGainedFocus(WindowEvent e) {

                }

                @Override
                public void windowLostFocus(WindowEvent e) {
                    LogUtility.log("Paywall Focus Lost");

                    // Hiding via the close button (HIDE_ON_CLOSE) makes the dialog lose focus
                    // while invisible; without the button flag this counts as a decline.
                    if (!closedByTappingInsideDialog && !dialog.isVisible()) {
                        // Dialog manually closed, track as 'No Thanks'
                        LogUtility.log("JDialog closed with x icon, enqueuing event...");
                        AnalyticsManager.getInstance().manageData(AnalyticsData.screen(AnalyticsCons.MS_NO_THANKS_TAPPED));
                    }
                }
            });
            dialog.setVisible(true);
        } else {
            dialog.setVisible(true);
        }
    }

    /**
     * Width is the configured popup width times the resolution scale, capped at half the usable
     * screen width; height is five quarters of the width. Example: 600, scale 1.0, usable width
     * 1920 gives min(960, 600) = 600, so 600 x 750.
     */
    private void computeFrameBounds(JFrame popupFrame) {
        int popupWidth = UserPrefUtility.getSavedConfig().getPopupWidth();

        popupFrame.setLocationByPlatform(true);
        // Adjust frame size to screen size
        Dimension screenSize = getToolkit().getScreenSize();
        // Exclude screen insets such as the task bar
        Insets screenInsets = getToolkit().getScreenInsets(getGraphicsConfiguration());
        screenSize.width -= screenInsets.left + screenInsets.right;
        screenSize.height -= screenInsets.top + screenInsets.bottom;
        int frameWidth = Math.min(screenSize.width / 2, Math.round(popupWidth * SwingTools.getResolutionScale()));
        popupFrame.setSize(frameWidth, frameWidth * 5 / 4);
    }

    /**
     * Close the jfx panel currently showing
     *
     * @param sourcePanel One of the panel created by this view
     */
    public static void closeWindow(JFXPanel sourcePanel) {
        // The panel's window ancestor is the dialog it was added to; if the panel is in no window,
        // nothing happens.
        JDialog sourceDialog = (JDialog) SwingUtilities.getWindowAncestor(sourcePanel);
        if (sourceDialog != null) {
            // Hides rather than disposes, so displayView can show the same dialog again.
            sourceDialog.setVisible(false);
        }
    }
}
