package com.sm.sweethome3d.sourceforge;

import com.eteks.sweethome3d.HomeFramePane;
import com.eteks.sweethome3d.model.UserPreferences;
import com.eteks.sweethome3d.swing.SwingTools;
import com.eteks.sweethome3d.tools.OperatingSystem;

import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Helper class used in Sweet Home 3D SourceForge builds to show a first launch
 * onboarding dialog and a toolbar button, with links controlled remotely.
 */
public final class SourceForgeSupport {
  private static final String PREFERENCES_FOLDER = "com.eteks.sweethome3d.preferencesFolder";
  private static final String PREFERENCES_FILE = "preferences.xml";
  private static final String LEGACY_PREFERENCES_NODE = "/com/eteks/sweethome3d/io";
  /**
   * 5000 + 10000 + 1000 = 16000 ms, enough for one connect timeout and one read timeout plus a
   * margin.
   */
  private static final long REMOTE_CONFIG_WAIT_DELAY = RemoteConfig.CONNECT_TIMEOUT + RemoteConfig.READ_TIMEOUT + 1000;
  private static final int TOOLBAR_BUTTON_MARGIN_Y = 8;
  private static final int TOOLBAR_BUTTON_MARGIN_X = 12;

  private static LocalSettings settings;
  /**
   * Counted down exactly once per successful start, either by the download thread or when no
   * preferences folder is available, so waiters are released.
   */
  private static final CountDownLatch remoteConfigDownloaded = new CountDownLatch(1);
  private static volatile RemoteConfig remoteConfig;
  /**
   * The button stays hidden until cached or downloaded settings say otherwise.
   */
  private static volatile RemoteConfig toolbarButtonConfig = new RemoteConfig(false, false, false, null, null);
  private static final List<Runnable> toolbarButtonListeners = new CopyOnWriteArrayList<Runnable>();
  private static boolean onboardingPending;
  private static final List<Runnable> tasksAfterOnboarding = new ArrayList<Runnable>();

  private SourceForgeSupport() {
  }

  /**
   * Reads the local settings and downloads the remote configuration in background.
   * To be called as soon as the application starts.
   */
  public static synchronized void initialize() {
    // Only the first successful call does anything. If the folder lookup fails, settings stays
    // null and a later call tries again.
    if (settings != null) {
      return;
    }
    File preferencesFolder;
    try {
      preferencesFolder = getPreferencesFolder();
    } catch (IOException ex) {
      ex.printStackTrace();
      // No download thread will start, so release the onboarding thread now.
      remoteConfigDownloaded.countDown();
      return;
    }
    settings = new LocalSettings(preferencesFolder);
    // newUser is computed only when the local settings file is first created, so it keeps
    // describing the first launch.
    if (!settings.existed()) {
      // A new user is someone without any previous Sweet Home 3D installation
      settings.setBoolean(LocalSettings.NEW_USER, !isExistingInstallation(preferencesFolder));
      settings.write();
    }
    // Display previously downloaded toolbar button configuration immediately
    toolbarButtonConfig = new RemoteConfig(false, false, 
        settings.getBoolean(LocalSettings.TOOLBAR_BUTTON_ENABLED),
        settings.getString(LocalSettings.TOOLBAR_BUTTON_URL), null);

    Thread thread = new Thread(new Runnable() {
        public void run() {
          try {
            RemoteConfig config = RemoteConfig.download();
            // Assigned before the countdown in finally, so a thread returning from await sees this
            // value.
            remoteConfig = config;
            // Cache the forced onboarding and toolbar button settings for next launches
            settings.setBoolean(LocalSettings.ONBOARDING_FORCED, config.isOnboardingForced());
            settings.setBoolean(LocalSettings.TOOLBAR_BUTTON_ENABLED, config.isToolbarButtonEnabled());
            settings.setString(LocalSettings.TOOLBAR_BUTTON_URL, config.getToolbarButtonUrl());
            settings.write();
            updateToolbarButtonConfig(config);
          } catch (IOException ex) {
            System.err.println("Can't read remote configuration: " + ex);
          } catch (RuntimeException ex) {
            System.err.println("Can't read remote configuration: " + ex);
          } finally {
            remoteConfigDownloaded.countDown();
          }
        }
      }, "SourceForgeRemoteConfig");
    // Daemon, so a slow download never keeps the JVM alive.
    thread.setDaemon(true);
    thread.start();
  }

  private static File getPreferencesFolder() throws IOException {
    String value = System.getProperty(PREFERENCES_FOLDER);
    return value != null ? new File(value) : OperatingSystem.getDefaultApplicationFolder();
  }

  /**
   * Returns <code>true</code> if a previous installation was found.
   */
  private static boolean isExistingInstallation(File preferencesFolder) {
    if (new File(preferencesFolder, PREFERENCES_FILE).exists()) {
      return true;
    }
    try {
      Preferences preferences = Preferences.userRoot();
      return preferences.nodeExists(LEGACY_PREFERENCES_NODE)
          && preferences.node(LEGACY_PREFERENCES_NODE).keys().length > 0;
    } catch (BackingStoreException ex) {
      return false;
    } catch (SecurityException ex) {
      return false;
    }
  }

  /**
   * Shows the onboarding dialog to first time users when the remote
   * configuration enables it, or to any user when it's forced, then runs next task.
   */
  public static void showOnboardingIfNeeded(final UserPreferences preferences,
                                            final Runnable next) {
    // Apart from new users, a forced onboarding depends on the flag cached by an earlier launch. A
    // newly forced onboarding therefore shows from the next launch.
    final boolean newUserOnboarding = settings != null && settings.getBoolean(LocalSettings.NEW_USER)
        && !settings.getBoolean(LocalSettings.ONBOARDING_SHOWN);
    if (!newUserOnboarding
        && (settings == null || !settings.getBoolean(LocalSettings.ONBOARDING_FORCED))) {
      next.run();
      return;
    }

    onboardingPending = true;
    Thread thread = new Thread(new Runnable() {
        public void run() {
          // Once the onboarding is needed, wait for the download of the remote configuration
          try {
            // Waits at most 16 s. On timeout or download failure remoteConfig stays null, no
            // dialog shows, but next still runs.
            remoteConfigDownloaded.await(REMOTE_CONFIG_WAIT_DELAY, TimeUnit.MILLISECONDS);
          } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
          }
          // Read once, so both checks below use the same configuration.
          final RemoteConfig config = remoteConfig;
          EventQueue.invokeLater(new Runnable() {
              public void run() {
                try {
                  if (config != null) {
                    if (config.isOnboardingForced()) {
                      // A forced onboarding always shows, even if it was already shown
                      showOnboarding(preferences, config.getFullVersionUrl());
                    } else if (newUserOnboarding && config.isOnboardingEnabled()
                        && !settings.getBoolean(LocalSettings.ONBOARDING_SHOWN)) {
                      showOnboarding(preferences, config.getFullVersionUrl());
                    }
                  }
                } finally {
                  // The finally block runs next, then queued tasks, even if the dialog throws. The
                  // copy lets the list be cleared before tasks run.
                  onboardingPending = false;
                  next.run();
                  List<Runnable> tasks = new ArrayList<Runnable>(tasksAfterOnboarding);
                  tasksAfterOnboarding.clear();
                  for (Runnable task : tasks) {
                    task.run();
                  }
                }
              }
            });
        }
      }, "SourceForgeOnboarding");
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * If an onboarding is pending, schedules the given task to run once it's done
   * and returns <code>true</code>, otherwise returns <code>false</code>.
   */
  public static boolean runAfterOnboarding(Runnable task) {
    // A false result means the caller must run the task itself.
    if (onboardingPending) {
      tasksAfterOnboarding.add(task);
      return true;
    }
    return false;
  }

  private static void showOnboarding(UserPreferences preferences, String fullVersionUrl) {
    // Avoid to show the dialog twice for the same user
    settings.setBoolean(LocalSettings.ONBOARDING_SHOWN, true);
    settings.write();
    // Null on macOS, which is why the finally block checks it.
    JFrame frame = createTaskbarFrame();
    try {
      new OnboardingDialog(frame, preferences, fullVersionUrl).setVisible(true);
    } finally {
      if (frame != null) {
        frame.dispose();
      }
    }
  }

  /**
   * Creates a temporary frame displaying the application icon in the taskbar,
   * that should be released once the dialog is closed.
   */
  private static JFrame createTaskbarFrame() {
    if (OperatingSystem.isMacOSX()) {
      return null;
    }

    JFrame frame = new JFrame("Sweet Home 3D");
    List<Image> iconImages = new ArrayList<Image>(2);
    iconImages.add(new ImageIcon(HomeFramePane.class.getResource("resources/frameIcon.png")).getImage());
    iconImages.add(new ImageIcon(HomeFramePane.class.getResource("resources/frameIcon32x32.png")).getImage());
    try {
      // JFrame.setIconImages not available before Java 6
      frame.getClass().getMethod("setIconImages", List.class).invoke(frame, iconImages);
    } catch (Exception ex) {
      // Use a single icon
      frame.setIconImage(iconImages.get(0));
    }
    // An undecorated, zero-size, visible frame gives a taskbar entry without showing a window.
    frame.setUndecorated(true);
    frame.setSize(0, 0);
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
    return frame;
  }

  private static void updateToolbarButtonConfig(RemoteConfig toolbarButtonConfig) {
    SourceForgeSupport.toolbarButtonConfig = toolbarButtonConfig;
    // Update listeners on the Event Dispatch thread
    EventQueue.invokeLater(new Runnable() {
        public void run() {
          // CopyOnWriteArrayList allows addNotify and removeNotify to change the listeners during
          // this loop.
          for (Runnable listener : toolbarButtonListeners) {
            listener.run();
          }
        }
      });
  }

  /**
   * Adds the remotely configured button at the end of the given toolbar.
   */
  public static void addToolbarButton(final JToolBar toolBar, final UserPreferences preferences) {
    final ToolbarButton button = new ToolbarButton(preferences.getLocalizedString(ToolbarButton.class, "text"));
    button.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
          // The URL is read at click time, so a configuration downloaded later applies without
          // rebuilding the button.
          String url = toolbarButtonConfig.getToolbarButtonUrl();
          if (url != null) {
            try {
              SwingTools.showDocumentInBrowser(new URL(url));
            } catch (MalformedURLException ex) {
              ex.printStackTrace();
            }
          }
        }
      });
    // Update the button text when language changes
    preferences.addPropertyChangeListener(UserPreferences.Property.LANGUAGE, 
        new LanguageChangeListener(button, preferences));
    final Runnable visibilityUpdater = new Runnable() {
        public void run() {
          // The panel is hidden, not the button, so its margins disappear too.
          button.getParent().setVisible(toolbarButtonConfig.isToolbarButtonEnabled());
          toolBar.revalidate();
          toolBar.repaint();
        }
      };
    final JPanel panel = new JPanel(new GridBagLayout()) {
        @Override
        public void addNotify() {
          super.addNotify();
          // Registered only while the panel is displayable, so the static list doesn't retain
          // removed toolbars. Running at once catches changes made while it was not displayed.
          toolbarButtonListeners.add(visibilityUpdater);
          visibilityUpdater.run();
        }

        @Override
        public void removeNotify() {
          toolbarButtonListeners.remove(visibilityUpdater);
          super.removeNotify();
        }
      };
    panel.setOpaque(false);
    // Aligns the button vertically within the toolbar height
    panel.setBorder(BorderFactory.createEmptyBorder(
        TOOLBAR_BUTTON_MARGIN_Y, TOOLBAR_BUTTON_MARGIN_X, TOOLBAR_BUTTON_MARGIN_Y, TOOLBAR_BUTTON_MARGIN_X));
    panel.add(button);
    // Pinned to the preferred size, so the glue, not the panel, takes the spare toolbar width.
    panel.setMaximumSize(panel.getPreferredSize());
    // The glue pushes the panel to the toolbar end.
    toolBar.add(Box.createGlue());
    toolBar.add(panel);
    panel.setVisible(toolbarButtonConfig.isToolbarButtonEnabled());
  }

  /**
   * Updates the text of the toolbar button when locale changes.
   */
  private static class LanguageChangeListener implements PropertyChangeListener {
    /**
     * A weak reference, so preferences don't keep the button alive. The listener removes itself at
     * the first language change after collection.
     */
    private final WeakReference<ToolbarButton> button;
    private final UserPreferences preferences;

    public LanguageChangeListener(ToolbarButton button, UserPreferences preferences) {
      this.button = new WeakReference<ToolbarButton>(button);
      this.preferences = preferences;
    }

    public void propertyChange(PropertyChangeEvent ev) {
      final ToolbarButton button = this.button.get();
      if (button == null) {
        // If toolbar button was garbage collected, remove this listener from preferences
        this.preferences.removePropertyChangeListener(
            UserPreferences.Property.LANGUAGE, this);
      } else {
        button.setText(this.preferences.getLocalizedString(ToolbarButton.class, "text"));
        // Need to revalidate the toolbar containing the button
        if (button.getParent() != null) {
          // The new text changes the preferred width, so the pinned maximum size is recomputed.
          button.getParent().setMaximumSize(button.getParent().getPreferredSize());
          ((JComponent)button.getParent()).revalidate();
        }
      }
    }
  }
}
