/*
 * Runs SourceForgeSupport's start sequence once for the whole class, then checks it in a fixed
 * order, because each test relies on state left by the one before. A loopback server holds back
 * the flags response until the first test counts flagsServed down, so the toolbar button can be
 * seen hidden before the download and shown after it. The preferences folder property sends the
 * settings to a temporary folder. System.out is recorded because browser openings are printed as
 * text. Onboarding is walked slide by slide through its buttons, the Enter key and a final label
 * click.
 */
package com.sm.sweethome3d.sourceforge;

import static com.sm.sweethome3d.TestTools.await;
import static com.sm.sweethome3d.TestTools.click;
import static com.sm.sweethome3d.TestTools.find;
import static com.sm.sweethome3d.TestTools.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eteks.sweethome3d.model.UserPreferences;
import com.sm.sweethome3d.TestTools;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Start-up flags, toolbar button and onboarding, joined by SourceForgeSupport as the host's start
 * does, with the flags served on the loopback address once the toolbar is shown.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SourceForgeSupportTest {
  /**
   * No a flag is served, so onboardingForced is written as false. The number 1 for t still enables
   * the toolbar button.
   */
  private static final String FLAGS = "{\"o\": true, \"t\": 1, \"u\": \"https://app.example/toolbar\","
      + " \"f\": \"https://app.example/full\"}";
  /**
   * Released once by the first test. Until then, every flags request blocks inside the handler.
   */
  private static final CountDownLatch flagsServed = new CountDownLatch(1);
  /**
   * Shared by all tests, so changes such as the language set in the second test carry over to
   * later ones.
   */
  private static final UserPreferences preferences = new UserPreferences();
  private static File settingsFile;
  private static ByteArrayOutputStream output;
  /**
   * Found once in start. Tests check its parent's visibility rather than the button's own.
   */
  private static ToolbarButton button;

  @BeforeAll
  static void start() throws Exception {
    File folder = Files.createTempDirectory("preferences").toFile();
    settingsFile = new File(folder, "sourceforge.properties");
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/flags", new HttpHandler() {
        public void handle(HttpExchange exchange) throws IOException {
          try {
            // Blocking here holds back the download, so the first test can see the button still
            // hidden.
            flagsServed.await();
          } catch (InterruptedException ex) {
            // Interruption is turned into an IOException, the only checked exception handle may
            // throw.
            throw new IOException(ex);
          }
          byte [] body = FLAGS.getBytes(StandardCharsets.UTF_8);
          exchange.sendResponseHeaders(200, body.length);
          exchange.getResponseBody().write(body);
          exchange.close();
        }
      });
    server.start();
    // Set before initialize so that the settings file is written inside the temporary folder.
    System.setProperty("com.eteks.sweethome3d.preferencesFolder", folder.getPath());
    System.setProperty(RemoteConfig.CONFIG_URL_PROPERTY,
        "http://127.0.0.1:" + server.getAddress().getPort() + "/flags");
    output = TestTools.recordOutput();

    // initialize starts the flags download, which stays blocked on flagsServed. It has to return
    // without waiting for that download, or start would never finish.
    SourceForgeSupport.initialize();
    // The toolbar is built on the event thread and packed into a frame that is never shown.
    button = onEdt(new Callable<ToolbarButton>() {
        public ToolbarButton call() {
          JToolBar toolBar = new JToolBar();
          SourceForgeSupport.addToolbarButton(toolBar, preferences);
          JFrame frame = new JFrame();
          frame.add(toolBar);
          frame.pack();
          return find(toolBar, ToolbarButton.class, new Predicate<ToolbarButton>() {
              public boolean test(ToolbarButton button) {
                return true;
              }
            });
        }
      });
  }

  @Test
  @Order(1)
  void initializeWritesNewUserAndDownloadedFlags() throws Exception {
    // Checked before the count-down, while the server is still holding back the flags response.
    assertFalse(onEdt(buttonShown()), "button shown before the flags are downloaded");
    flagsServed.countDown();
    final Properties settings = new Properties();
    // The settings file is reread until it holds four keys. An IOException, for instance while the
    // file is still absent, counts as not yet.
    await(new BooleanSupplier() {
        public boolean getAsBoolean() {
          settings.clear();
          try (InputStream in = new FileInputStream(settingsFile)) {
            settings.load(in);
          } catch (IOException ex) {
            return false;
          }
          return settings.size() == 4;
        }
      }, "downloaded flags in " + settingsFile);
    // The four keys are newUser from initialize, onboardingForced, and the toolbar flag and URL
    // taken from t and u.
    assertEquals("true", settings.getProperty("newUser"));
    assertEquals("false", settings.getProperty("onboardingForced"));
    assertEquals("true", settings.getProperty("toolbarButton.enabled"));
    assertEquals("https://app.example/toolbar", settings.getProperty("toolbarButton.url"));
  }

  @Test
  @Order(2)
  void toolbarButtonFollowsDownloadOpensItsUrlAndFollowsLanguage() throws Exception {
    // The button appears some time after the download, so this polls. Errors from onEdt count as
    // not shown yet.
    await(new BooleanSupplier() {
        public boolean getAsBoolean() {
          try {
            return onEdt(buttonShown());
          } catch (Exception ex) {
            return false;
          }
        }
      }, "toolbar button shown after the download");
    assertEquals("Get the full version", button.getText());
    // The click and the language change run in one event-thread call, and the label is checked
    // right after it returns.
    onEdt(new Callable<Object>() {
        public Object call() {
          button.doClick();
          preferences.setLanguage("fr");
          return null;
        }
      });
    // Opening a browser shows up only as a printed line here, so the URL is checked in the output.
    assertTrue(output.toString().contains("Browser would open https://app.example/toolbar"));
    assertEquals("Version compl\u00e8te", button.getText());
  }

  @Test
  @Order(3)
  void onboardingShowsFiveSlidesThenRunsNextAndQueuedTasks() throws Exception {
    final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
    // next runs only once onboarding ends. runAfterOnboarding returns true while ran stays empty,
    // which shows the task was queued rather than run at once.
    SourceForgeSupport.showOnboardingIfNeeded(preferences, new Runnable() {
        public void run() {
          ran.add("next");
        }
      });
    assertTrue(SourceForgeSupport.runAfterOnboarding(new Runnable() {
        public void run() {
          ran.add("task");
        }
      }));
    // A one-element array lets the anonymous class store the dialog it finds, since captured
    // locals must be final.
    final OnboardingDialog [] dialog = new OnboardingDialog [1];
    await(new BooleanSupplier() {
        public boolean getAsBoolean() {
          for (Window window : Window.getWindows()) {
            if (window instanceof OnboardingDialog && window.isShowing()) {
              dialog [0] = (OnboardingDialog)window;
            }
          }
          return dialog [0] != null;
        }
      }, "onboarding dialog");

    // shownText returns the label's text only when the label's parent is visible, which tells
    // which slide is current.
    assertEquals("Precise", onEdt(shownText(dialog [0], "Precise")));
    pressContinue(dialog [0], "Continue");
    assertEquals("Exhaustive", onEdt(shownText(dialog [0], "Exhaustive")));
    // Enter, sent through the content pane's key bindings, moves on from Exhaustive to Accessible
    // just as Continue does.
    onEdt(new Callable<Boolean>() {
        public Boolean call() {
          JComponent contentPane = (JComponent)dialog [0].getContentPane();
          return SwingUtilities.processKeyBindings(new KeyEvent(contentPane, KeyEvent.KEY_PRESSED,
              System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        }
      });
    assertEquals("Accessible", onEdt(shownText(dialog [0], "Accessible")));
    // Two more Continue presses pass the fourth slide and land on the full version slide, the
    // fifth.
    pressContinue(dialog [0], "Continue");
    pressContinue(dialog [0], "Continue");
    assertTrue(onEdt(new Callable<Boolean>() {
        public Boolean call() {
          return find(dialog [0], FullVersionSlide.class, showing()) != null;
        }
      }), "full version slide shown");
    // This button opens the f URL but leaves the dialog open, so neither runnable has run yet.
    pressContinue(dialog [0], "Discover the full version");
    assertTrue(output.toString().contains("Browser would open https://app.example/full"));
    assertEquals(Collections.emptyList(), ran);

    onEdt(new Callable<Object>() {
        public Object call() {
          // The final choice is a label rather than a button, so it gets a synthetic mouse click.
          click(find(dialog [0], JLabel.class, withText("Continue with this version")));
          return null;
        }
      });
    await(new BooleanSupplier() {
        public boolean getAsBoolean() {
          return ran.size() == 2;
        }
      }, "next and queued task");
    // next runs before the queued task, and isDisplayable being false shows the dialog was
    // disposed, not just hidden.
    assertEquals(Arrays.asList("next", "task"), ran);
    assertFalse(dialog [0].isDisplayable());
  }

  @Test
  @Order(4)
  void continueOnTheLastSlideClosesTheDialogWithoutFullVersionSlide() throws Exception {
    final OnboardingDialog dialog = onEdt(new Callable<OnboardingDialog>() {
        public OnboardingDialog call() {
          // When built directly, this dialog reaches Accurate after three Continue presses, and a
          // fourth press disposes it without showing the full version slide.
          OnboardingDialog dialog = new OnboardingDialog(null, preferences, null);
          dialog.pack();
          return dialog;
        }
      });
    for (int i = 0; i < 3; i++) {
      pressContinue(dialog, "Continue");
    }
    assertEquals("Accurate", onEdt(shownText(dialog, "Accurate")));
    assertTrue(dialog.isDisplayable());
    pressContinue(dialog, "Continue");
    assertFalse(dialog.isDisplayable());
  }

  private static Callable<Boolean> buttonShown() {
    return new Callable<Boolean>() {
        public Boolean call() {
          // Reads the visibility of the button's parent, which is what tells whether the button is
          // shown.
          return button.getParent().isVisible();
        }
      };
  }

  /**
   * If no button has that text, find returns null, and the resulting NullPointerException surfaces
   * from onEdt as an ExecutionException.
   */
  private static void pressContinue(final Component root, final String text) throws Exception {
    onEdt(new Callable<Object>() {
        public Object call() {
          find(root, ShapedButton.class, withText(text)).doClick();
          return null;
        }
      });
  }

  private static Callable<String> shownText(final Component root, final String text) {
    return new Callable<String>() {
        public String call() {
          JLabel label = find(root, JLabel.class, withText(text));
          return label != null && label.getParent().isVisible() ? label.getText() : null;
        }
      };
  }

  private static <T extends Component> Predicate<T> showing() {
    return new Predicate<T>() {
        public boolean test(T component) {
          return component.isVisible();
        }
      };
  }

  /**
   * Matches labels and ShapedButtons by exact text. Any other component type never matches.
   */
  private static <T extends Component> Predicate<T> withText(final String text) {
    return new Predicate<T>() {
        public boolean test(T component) {
          return component instanceof JLabel && text.equals(((JLabel)component).getText())
              || component instanceof ShapedButton && text.equals(((ShapedButton)component).getText());
        }
      };
  }
}
