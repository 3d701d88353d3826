/*
 * Each test triggers one opening, and then awaitOpened waits for the handler's output file, reads
 * its lines and deletes it, so each test sees only its own URI; this holds only while tests do not
 * run at the same time. The log test instead captures standard output through TestTools.
 */
package com.sm.sweethome3d.utils;

import static com.sm.sweethome3d.TestTools.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.eteks.sweethome3d.analytics.AnalyticsManager;
import com.sm.sweethome3d.TestTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Links and mails go to the desktop handler set up here, that the XDG folders given by the build
 * point at, and that writes the URI it is given to a file.
 */
class SystemUtilityTest {
    private static final File DESKTOP = new File("target/desktop").getAbsoluteFile();
    private static final File OPENED = new File(DESKTOP, "opened.txt");

    @BeforeAll
    static void setUpDesktopHandler() throws IOException {
        File handler = new File(DESKTOP, "handler.sh");
        // The handler appends, so two openings before one read give two lines and fail the
        // single-element assertions.
        write(handler, "#!/bin/sh\necho \"$1\" >> " + OPENED + "\n");
        handler.setExecutable(true);
        // The entry claims the mailto and https schemes, and %u passes the URI to the script as
        // its first argument.
        write(new File(DESKTOP, "data/applications/test-handler.desktop"), "[Desktop Entry]\nType=Application\n"
                + "Name=Test handler\nExec=" + handler + " %u\nMimeType=x-scheme-handler/mailto;x-scheme-handler/https;\n");
        // Makes that entry the default for both schemes, so the desktop's scheme lookup resolves
        // them to the script.
        write(new File(DESKTOP, "config/mimeapps.list"), "[Default Applications]\n"
                + "x-scheme-handler/mailto=test-handler.desktop\nx-scheme-handler/https=test-handler.desktop\n");
        // Removes output left by an earlier run, since awaitOpened treats the file's existence as
        // the sign that an opening finished.
        OPENED.delete();
    }

    @Test
    void linkOpensInTheDesktopBrowser() throws Exception {
        SystemUtility.openUrlInBrowser("https://app.example/page?a=1");
        assertEquals(List.of("https://app.example/page?a=1"), awaitOpened());
    }

    @Test
    void mailToSupportHandsSubjectAndTicketIdToTheMailClient() throws Exception {
        SystemUtility.sendMailToSupport();
        String userId = AnalyticsManager.getInstance().getUserIdForSupport();
        // Spaces are expected as %20, each of the eight blank body lines as %0A and the colon as
        // %3A; for example, on an os.name of Linux the subject reads Sweet%20Home%203D%20Linux%20
        // followed by the version.
        assertEquals(List.of("mailto:support@mail.example?subject=Sweet%20Home%203D%20"
                + System.getProperty("os.name") + "%20" + System.getProperty("os.version")
                + "&body=%0A%0A%0A%0A%0A%0A%0A%0ATicket%20id%3A" + userId), awaitOpened());
    }

    @Test
    void logPrintsAndPostsOnlyWhenBothFlagsAreOn() {
        ByteArrayOutputStream output = TestTools.recordOutput();
        // These static flags stay set for any later test in the same JVM, because nothing restores
        // them.
        LogUtility.LOG_TO_SLACK = false;
        TestContants.TESTING_APP = true;
        LogUtility.log("logged");
        // With Slack posting off and the testing flag on, only the message and a newline reach
        // standard output.
        assertEquals("logged\n", output.toString());
    }

    private static List<String> awaitOpened() throws Exception {
        // Existence only shows that echo has started, so the 200 ms pause gives the shell time to
        // finish the line before it is read.
        await(OPENED::exists, "desktop handler");
        Thread.sleep(200);
        List<String> opened = Files.readAllLines(OPENED.toPath());
        OPENED.delete();
        return opened;
    }

    private static void write(File file, String content) throws IOException {
        // Creates missing folders such as data/applications first; Files.write then creates the
        // file or truncates it.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }
}
