package com.eteks.sweethome3d;

import com.eteks.sweethome3d.model.UserPreferences;
import com.sm.eteks.sweethome3d.pro.banner.ProToStoreBanner;
import com.sm.sweethome3d.remoteconfig.RemoteConfigUtility;
import com.sm.sweethome3d.review.ReviewUtility;
import com.sm.sweethome3d.sourceforge.SourceForgeSupport;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * Stand-in for the host program: its start joins the add-on classes as the host program does,
 * then opens a main window with a toolbar, a side list and a plan area.
 */
public class SweetHome3D {
  public static void main(String [] args) throws InterruptedException {
    SourceForgeSupport.initialize();
    RemoteConfigUtility.queryRemoteConfig();
    final UserPreferences preferences = new UserPreferences();
    // Keeps the JVM alive while the onboarding waits for the remote configuration
    final CountDownLatch mainWindowShown = new CountDownLatch(1);
    EventQueue.invokeLater(new Runnable() {
        public void run() {
          SourceForgeSupport.showOnboardingIfNeeded(preferences, new Runnable() {
              public void run() {
                showMainWindow(preferences);
                mainWindowShown.countDown();
              }
            });
        }
      });
    mainWindowShown.await();
  }

  private static void showMainWindow(UserPreferences preferences) {
    JToolBar toolBar = new JToolBar();
    toolBar.add(new AbstractAction("Save") {
        public void actionPerformed(ActionEvent ev) {
          ReviewUtility.getInstance().openAppReview(true, false);
        }
      });
    SourceForgeSupport.addToolbarButton(toolBar, preferences);

    JComponent catalog = ProToStoreBanner.createSmallBanner(preferences,
        new JScrollPane(new JList<String>(new String [] {"Bed", "Chair", "Door", "Table", "Window"})));
    JPanel planPanel = new JPanel(new GridBagLayout());
    ProToStoreBanner.createBanner(preferences, planPanel);

    JFrame frame = new JFrame("Home");
    frame.add(toolBar, BorderLayout.NORTH);
    frame.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, catalog, planPanel));
    // Closing here ends the JVM at once, whereas Sweet Home 3D's frame does nothing on close and
    // lets its controller ask about saving first.
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setSize(1000, 700);
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
  }
}
