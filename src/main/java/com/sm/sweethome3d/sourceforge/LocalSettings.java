/*
 * Keeps a small string key-value store in a sourceforge.properties file inside a given directory.
 * The constructor loads the file if it is present. The getters and setters then work only in
 * memory, and write persists the whole set. I/O failures are printed rather than thrown.
 */
package com.sm.sweethome3d.sourceforge;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

final class LocalSettings {
    private static final String FILE_NAME = "sourceforge.properties";

    static final String NEW_USER = "newUser";
    static final String ONBOARDING_SHOWN = "onboardingShown";
    static final String ONBOARDING_FORCED = "onboardingForced";
    static final String TOOLBAR_BUTTON_ENABLED = "toolbarButton.enabled";
    static final String TOOLBAR_BUTTON_URL = "toolbarButton.url";

    private final File file;
    private final Properties properties;
    /**
     * Records whether the file was there at construction, which lets callers tell a first run
     * apart; write does not update it.
     */
    private final boolean existed;

    LocalSettings(File directory) {
        this.file = new File(directory, FILE_NAME);
        this.properties = new Properties();
        this.existed = this.file.exists();
        if (this.existed) {
            try {
                InputStream in = new FileInputStream(this.file);
                try {
                    this.properties.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException ex) {
                // A failed read leaves whatever was loaded, possibly nothing, and existed still
                // reports true.
                ex.printStackTrace();
            }
        }
    }

    public boolean existed() {
        return this.existed;
    }

    public synchronized boolean getBoolean(String key) {
        // A missing key gives null, which parses to false; only a case-insensitive "true" yields
        // true.
        return Boolean.parseBoolean(this.properties.getProperty(key));
    }

    public synchronized String getString(String key) {
        return this.properties.getProperty(key);
    }

    public synchronized void setBoolean(String key, boolean value) {
        this.properties.setProperty(key, String.valueOf(value));
    }

    public synchronized void setString(String key, String value) {
        // Null removes the key instead, because Properties, being a Hashtable, rejects null
        // values.
        if (value == null) {
            this.properties.remove(key);
        } else {
            this.properties.setProperty(key, value);
        }
    }

    public synchronized void write() {
        try {
            File dir = this.file.getParentFile();
            if (!dir.exists()) {
                // Creates the directory chain on the first save, so the FileOutputStream has a
                // place to write.
                dir.mkdirs();
            }
            OutputStream out = new FileOutputStream(this.file);
            try {
                // Rewrites the whole file with every stored key and a comment header.
                this.properties.store(out, "Sweet Home 3D SourceForge settings");
            } finally {
                out.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
