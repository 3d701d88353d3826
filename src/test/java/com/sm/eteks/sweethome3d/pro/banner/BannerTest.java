/*
 * Checks ProToStoreBanner on emulated operating systems. On Windows 10, both banner forms are
 * built, and their controls open the store through the recorded native library and print analytics
 * lines. Older Windows, Linux and non-arm Mac get no banner at all. A separate test checks that
 * ComponentResizeListener passes a resize event through to its callback. The emulated system is
 * chosen with the stubs.os.name and os.version properties, which stay set after each test.
 */
package com.sm.eteks.sweethome3d.pro.banner;

import static com.sm.sweethome3d.TestTools.click;
import static com.sm.sweethome3d.TestTools.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eteks.sweethome3d.model.UserPreferences;
import com.sm.sweethome3d.TestTools;
import com.sm.sweethome3d.review.NativeStandIn;

import java.awt.GridBagLayout;
import java.awt.event.ComponentEvent;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class BannerTest {
    private final UserPreferences preferences = new UserPreferences();

    @Test
    void bannersOpenTheStoreAndCloseOnWindows10() {
        // Installed before any banner is built, so that each store opening is recorded in
        // nativeLibrary.calls.
        NativeStandIn nativeLibrary = NativeStandIn.install();
        // Recording starts here so the analytics lines printed by both banners are captured.
        ByteArrayOutputStream output = TestTools.recordOutput();
        System.setProperty("stubs.os.name", "Windows 10");
        System.setProperty("os.version", "10.0");

        JPanel plan = new JPanel(new GridBagLayout());
        // When createBanner adds a banner, it returns the panel it was given. The next test
        // expects null when no banner is added.
        assertSame(plan, ProToStoreBanner.createBanner(preferences, plan));
        ProToStoreBanner banner = find(plan, ProToStoreBanner.class, b -> true);
        // The rounded button opens the store once. Clicking the label that has an icon must leave
        // the banner hidden and print close_banner.
        find(banner, RoundedButton.class, b -> true).doClick();
        click(find(banner, JLabel.class, label -> label.getIcon() != null));
        assertFalse(banner.isVisible());

        JList<String> list = new JList<>();
        // createSmallBanner wraps the list: the returned component is not the list itself, but it
        // becomes the list's parent.
        JComponent decorated = ProToStoreBanner.createSmallBanner(preferences, list);
        assertNotSame(list, decorated);
        assertSame(decorated, list.getParent());
        click(find(decorated, JLabel.class, label -> "Open the store".equals(label.getText())));

        // There is one openStore from the large banner's button, then one from the small banner's
        // label, in that order.
        assertEquals(List.of("openStore", "openStore"), nativeLibrary.calls);
        String printed = output.toString();
        assertTrue(printed.contains("Analytics event: opening_store fromBanner=true\n"));
        assertTrue(printed.contains("Analytics event: close_banner"));
        assertTrue(printed.contains("Analytics event: opening_store fromBanner=false\n"));
    }

    @Test
    void noBannerBeforeWindows10OrOnOtherSystems() {
        JList<String> list = new JList<>();
        // Each entry has the form name:version and is split at the colon into the two properties.
        for (String os : new String[] {"Windows 7:6.1", "Linux:6.1", "Mac OS X:14.0"}) {
            System.setProperty("stubs.os.name", os.split(":")[0]);
            System.setProperty("os.version", os.split(":")[1]);
            if (os.startsWith("Mac") && System.getProperty("os.arch").contains("aarch64")) {
                continue; // macOS 13+ on aarch64 shows the banners
            }
            // The os string is used as the assertion message, so a failure names the emulated
            // system.
            assertNull(ProToStoreBanner.createBanner(preferences, new JPanel(new GridBagLayout())), os);
            assertSame(list, ProToStoreBanner.createSmallBanner(preferences, list), os);
        }
    }

    @Test
    void resizeEventReachesTheCallbackUnchanged() {
        List<ComponentEvent> received = new ArrayList<>();
        JPanel panel = new JPanel();
        // received::add serves as the callback. The event must arrive as the same object that was
        // dispatched.
        panel.addComponentListener(new ComponentResizeListener(received::add));
        ComponentEvent event = new ComponentEvent(panel, ComponentEvent.COMPONENT_RESIZED);
        // dispatchEvent delivers to the listeners before it returns, so received can be checked
        // straight away.
        panel.dispatchEvent(event);
        assertEquals(List.of(event), received);
    }
}
