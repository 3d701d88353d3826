package com.sm.sweethome3d.SH3DBridge;

import com.eteks.sweethome3d.SweetHome3D;
import com.sm.sweethome3d.utils.SystemUtility;
import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * Each method binds by name to a symbol exported from libSH3DBridge.dylib, so renaming a method or
 * changing its parameter types breaks the native lookup at call time.
 */
public interface SH3DBridge extends Library {
    // Method to call void functions on Swift
    void start();
    
    // Method to call string getter on Swift
    String getLogMessage();
    
    // Method to call void functions on Swift
    void openAppStoreReview();
    
    // Method to call void functions on Swift
    void openAppStoreRating();
    
    // Method to call void functions on Swift
    void sendEvent(String name, String data);
    
    // Method to call int getter on Swift
    int didLoadProducts();
    
    // Method to reset current state
    void reset();
    
    // Method to call bool functions on Swift
    int isPro();
    
    // Method to call void functions on Swift
    void purchase(String productId);
    
    // Method to call void functions on Swift
    void restore();
    
    // Method to call string getter on Swift
    String getWeeklyPrice();
    
    // Method to call string getter on Swift
    String getYearlyPrice();

    // Method to call string getter on Swift
    String getWeeklyProductId();
    
    // Method to call string getter on Swift
    String getYearlyProductId();
    
    // Method to call bool getter on Swift
    int showTrial();

    // Method to call string getter on Swift
    String getJsonInfo();
    
    // Method to call purchase status on Swift
    int purchaseResult();
    
    // Method to call restore status on Swift
    int restoreResult();
    
    // Method to call yearly discount on Swift
    String getYearlyDiscount();
    
    // Method to call void functions on Swift
    void openPrivacyPolicy();

    // Method to call void functions on Swift
    void openTerms();

    // Method to call void functions on Swift
    void openURL(String url);

    // Method to call string getter on Swift
    String getKeychainId();

    // Method to call void functions on Swift
    void openStore();
    
    //////////////////////////////
    // MARK: - UNIFIED CALLBACKS
    /////////////////////////////

    // Method to set callback
    void setJavaCallbackVoid (VoidCallbackInterface callback);
    /**
     * JNA frees a native callback stub once its Java object is garbage collected, so whatever is
     * passed to these setters must stay referenced for as long as native code may call it.
     */
    void setJavaCallbackBool (BoolCallbackInterface callback);
    void setJavaCallbackString (StringCallbackInterface callback);
    
    // Static method to initialize JNA Macos library
    public static SH3DBridge init() {
        SH3DBridge instance = null;
        
        // Set when launched from a macOS app bundle; the library is then loaded from
        // java.library.path rather than from the classpath layout below.
        if (System.getProperty("runningFromMacos") != null) {
            // These must be set before JNA's first native load: jnidispatch is then taken only
            // from jna.boot.library.path, inside the architecture subfolder, and is never unpacked
            // from the jar or taken from the system.
            System.setProperty("jna.nosys", "true");
            System.setProperty("jna.nounpack", "true");
            System.setProperty("jna.debug_load", "true");
            System.setProperty("jna.boot.library.path",
                System.getProperty("java.library.path") + "/" + SystemUtility.macOsArc());
            instance = Native.load(System.getProperty("java.library.path") + "/" + "libSH3DBridge.dylib", SH3DBridge.class);
        }
        else {
            String mantainerBundleFolder = "macosx";
            String libraryName = "libSH3DBridge.dylib";

            // Inside a jar the library is named from the root; from a source tree it lives under
            // lib/.
            if (isRunningFromJar()) {
                instance = Native.load("/" + mantainerBundleFolder + "/" + libraryName, SH3DBridge.class);
            } else {
                instance = Native.load("lib" + "/" + mantainerBundleFolder + "/" + libraryName, SH3DBridge.class);
            }
        }
        
        // Native.load throws UnsatisfiedLinkError rather than returning null when the library
        // cannot be loaded.
        return instance;
    }
    
    // Determines if SH3D is running from Jar
    public static boolean isRunningFromJar()
    {
        String className = SweetHome3D.class.getName().replace('.', '/');
        // The class URL starts with "jar:" when the class comes from a jar and "file:" when it
        // comes from a class directory.
        String classJar = SweetHome3D.class.getClassLoader().getResource(className + ".class").toString();
        if (classJar.startsWith("jar:")) {
            return true;
        }
        else
            return false;
    }
}
