package com.sm.sweethome3d.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class NativeLibraryLoader {
    /**
     * Returns a path to the library and does not load it.
     */
    public static String loadLibrary(String libraryName, String libraryFileName) throws IOException {
        // Create a temporary directory to hold the library
        File tmpDir = Files.createTempDirectory("nativeLibs").toFile();
        // deleteOnExit removes entries in reverse order of registration, so registering the
        // directory before the file lets the file go first and the directory is empty when
        // removed.
        tmpDir.deleteOnExit();

        // Create a file object pointing to the library inside the temporary directory
        File tmpFile = new File(tmpDir, libraryFileName);
        tmpFile.deleteOnExit();

        String jarLibPath = libraryName;

        if (Boolean.getBoolean("isRunningFromExe")) {
            System.out.println("Running from exe file");
            String exeLibPath = System.getProperty("user.dir") + "\\lib\\" + SystemUtility.windowsArc(true) + "\\" + libraryFileName;
            return exeLibPath;
        }

        // Check if loading from JAR or not
        if (isRunningFromJar()) {
            // Extract the library from the JAR to the temporary directory
            try (InputStream in = NativeLibraryLoader.class.getResourceAsStream(jarLibPath)) {
                if (in == null) {
                    throw new IOException("Could not find the library " + jarLibPath + " inside the JAR.");
                }
                // The target cannot already exist because the directory was just created, so copy
                // does not fail on an existing file.
                Files.copy(in, tmpFile.toPath());
            }

            // Return the path of the extracted library
            return tmpFile.getAbsolutePath();
        } else {
            // Not running from a JAR: use the library path relative to the lib folder

            String relativeLibPath = "lib"+libraryName;

            System.out.println("Not loading from jar, so opening " +libraryFileName+ " from -> " + relativeLibPath);

            return relativeLibPath;

        }
    }

    /**
     * True only when this class's resource URL uses the "jar:" scheme.
     */
    public static boolean isRunningFromJar() {
        String className = NativeLibraryLoader.class.getName().replace('.', '/');
        String classJar = NativeLibraryLoader.class.getClassLoader()
                .getResource(className + ".class").toString();
        return classJar.startsWith("jar:");
    }
}
