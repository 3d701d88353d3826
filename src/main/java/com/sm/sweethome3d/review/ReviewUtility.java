/*
 * Routes review and store requests to whichever native library the platform provides. getInstance
 * creates the single instance on first call and loads the Windows library or takes the macOS Swift
 * bridge. openAppReview either counts a save and shows the review popup or rating dialog on
 * configured multiples, or opens the store review directly, and openAppStorePage opens the store
 * page.
 */
package com.sm.sweethome3d.review;

import com.eteks.sweethome3d.analytics.AnalyticsData;
import com.eteks.sweethome3d.analytics.AnalyticsManager;
import com.eteks.sweethome3d.tools.OperatingSystem;
import com.sm.sweethome3d.SH3DBridge.SH3DBridge;
import com.sm.sweethome3d.SH3DBridge.SwiftBridgeLoader;
import com.sm.sweethome3d.remoteconfig.RemoteConfig;
import com.sm.sweethome3d.utils.LogUtility;
import com.sm.sweethome3d.utils.SystemUtility;
import com.sm.sweethome3d.utils.UserPrefUtility;
import com.sun.jna.Library;

public class ReviewUtility {
    private static ReviewUtility instance = null;
    /**
     * Holds a RequestReviewLibrary on Windows or the SH3DBridge on a supported Mac, and stays null
     * otherwise or when loading fails; callers cast it according to the current operating system.
     */
    Library nativeLibrary;

    public static ReviewUtility getInstance() {
        if (instance == null) {
            instance = new ReviewUtility();

            if (OperatingSystem.isWindows()) {
                try {
                    LogUtility.log("Loading Windows ReviewLib");
                    // A load failure is only logged; since the instance already exists, loading is
                    // not retried and later calls return early.
                    instance.nativeLibrary = RequestReviewLibrary.loadLibrary();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtility.log(e.getMessage());
                }
            } else if (SystemUtility.macSupportedBySwiftBridge()) {
                LogUtility.log("Loading MacOS ReviewLib");
                instance.nativeLibrary = SwiftBridgeLoader.getInstance().libraryBridge;
            }
        }

        return instance;
    }

    public void openAppReview(boolean showPopupIfEntitled, boolean unusedFlag) {
        if (nativeLibrary == null) {
            LogUtility.log("Error while checking nativeLibrary == null...");
            return;
        }

        RemoteConfig config = UserPrefUtility.getSavedConfig();

        // True on the saving path, where the prompt depends on the save count; false opens the
        // store review directly.
        if (showPopupIfEntitled) {
            // This is the review case called while saving
            int count = UserPrefUtility.updateSavingCount();

            if (OperatingSystem.isWindows()) {
                // Windows review popup
                if (count % config.windowsCount == 0) {
                    // Show windows store review popup
                    if (!UserPrefUtility.didUserLeaveReview() || config.getShouldShowReviewForTest()) {
                        LogUtility.log("Showing review for: " + !UserPrefUtility.didUserLeaveReview() + " and " + config.getShouldShowReviewForTest());
                        ReviewPopupView popup = new ReviewPopupView();
                        popup.displayView();
                        // displayView blocks on the modal dialog, so this is recorded after the
                        // popup has closed, whichever button was used.
                        UserPrefUtility.userWritingReview();
                    }
                }
            } else {
                // MacOS review popup (only if MacOS CPU is ARM)
                if (count % config.macosCount == 0) {
                    if (!UserPrefUtility.didUserLeaveReview() || config.getShouldShowReviewForTestMacos()) {
                        LogUtility.log("Launching MacOS review flow");
                        LogUtility.log("Showing review for: " + !UserPrefUtility.didUserLeaveReview() + " and " + config.getShouldShowReviewForTest());
                        if (SystemUtility.macOsCpuIsArm()) {
                            ReviewPopupView popup = new ReviewPopupView();
                            popup.displayView();
                            UserPrefUtility.userWritingReview();
                        }
                    }
                } else if (count % config.macosRatingMultiple == 0) {
                    LogUtility.log("Launching MacOS rating app store dialog");
                    SH3DBridge sh3dBridgeLibrary = (SH3DBridge) nativeLibrary;
                    sh3dBridgeLibrary.openAppStoreRating();
                }
            }
        } else {
            // This is the manual review case
            if (OperatingSystem.isWindows()) {

                try {
                    LogUtility.log("Opening Windows Store app");
                    RequestReviewLibrary lib = (RequestReviewLibrary) nativeLibrary;
                    // The callback only logs the native result.
                    lib.requestReview(UserPrefUtility.useWindowsReviewApi(), new MyCallbackInterface() {
                        @Override
                        public void invoke(String str, boolean success) {
                            LogUtility.log("Java callback received -> " + str);
                        }
                    });
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else if (OperatingSystem.isMacOSX()) {
                // Open app review link on Mac Store
                LogUtility.log("Loading MacOS ReviewLib");
                SH3DBridge sh3dBridgeLibrary = (SH3DBridge) nativeLibrary;
                sh3dBridgeLibrary.openAppStoreReview();
            }
        }
    }

    public void openAppStorePage(boolean fromBanner) {
        if (nativeLibrary == null) {
            LogUtility.log("Error while checking nativeLibrary == null...");
            return;
        }

        // The analytics event is recorded before the store opens, regardless of platform.
        AnalyticsManager.getInstance().manageData(AnalyticsData.openingStoreFromBanner(fromBanner));

        if (OperatingSystem.isWindows()) {
            RequestReviewLibrary lib = (RequestReviewLibrary) nativeLibrary;
            lib.openStore();
        } else {
            // Any non-Windows platform is assumed to hold the Swift bridge here.
            SH3DBridge lib = (SH3DBridge) nativeLibrary;
            lib.openStore();
        }
    }
}
