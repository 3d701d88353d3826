/*
 * Persists per-user app state in the java.util.prefs node for this package: a log id, save and
 * session counters, read-once flags, the last remote config JSON with its fetch time, and pro or
 * free status flags. Every method opens the same node, so values survive restarts and resetPrefs
 * wipes all of them at once. Several getters consume their flag: they return the stored value,
 * true when absent, and then store false.
 */
package com.sm.sweethome3d.utils;

import com.google.gson.Gson;
import com.sm.sweethome3d.remoteconfig.RemoteConfig;

import java.util.Date;
import java.util.UUID;
import java.util.prefs.Preferences;

public class UserPrefUtility {

    /**
     * Keys in the shared preferences node; renaming a string orphans whatever was already stored
     * under the old key.
     */
    static String LOG_ID = "LOG_ID";

    static String SAVE_COUNT = "SAVE_COUNT";

    static String STORE_OPENED_FROM_REVIEW = "STORE_OPENED_FROM_REVIEW";

    static String LAST_CONFIG_FETCH = "lAST_CONFIG_FETCH";

    static String SAVED_REMOTE_CONFIG = "SAVED_REMOTE_CONFIG";

    static String FIRST_OPEN = "FIRST_OPEN";

    static String SESSION_COUNT = "SESSION_COUNT";

    static String SHOW_ONBOARDING = "SHOW_ONBOARDING";

    static String ASSIGN_FREE_PERCENTAGE = "ASSIGN_FREE_PERCENTAGE";

    static String APP_IS_FREE_FOR_USER = "APP_IS_FREE_FOR_USER";

    static String USER_HAVE_RESTORE_AND_GRANTED_PRO = "USER_HAVE_RESTORE_AND_GRANTED_PRO";

    static String SHOULD_CHECK_FOR_PREVIOUS_DATA = "SHOULD_CHECK_FOR_PREVIOUS_DATA";

    static String USER_PRO_BASED_ON_OLD_DATA = "USER_PRO_BASED_ON_OLD_DATA";


    public static String getUserLogId() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);

        String defaultValue = "empty_id";
        String userId = prefs.get(LOG_ID, defaultValue);
        // If an id was saved, return it
        if (userId != defaultValue) {
            return userId;
        } else {
            // else -> create one and save it
            userId = UUID.randomUUID().toString();
            prefs.put(LOG_ID, userId);
            return userId;
        }
    }

    /**
     * Reads SAVE_COUNT, 0 when absent, stores it plus one and returns the new value, e.g. stored 4
     * gives 5.
     */
    public static int updateSavingCount() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        int defaultValue = 0;
        int count = prefs.getInt(SAVE_COUNT, defaultValue);

        prefs.putInt(SAVE_COUNT, count + 1);
        return count + 1;
    }

    public static void userWritingReview() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        prefs.putBoolean(STORE_OPENED_FROM_REVIEW, true);
    }

    public static boolean didUserLeaveReview() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        boolean defaultVal = false;
        return prefs.getBoolean(STORE_OPENED_FROM_REVIEW, defaultVal);
    }

    public static void initFromRemoteConfig(RemoteConfig config) {

        // An empty config is skipped so that the previously saved config and its fetch time stay
        // intact.
        if (config.isEmpty()) {
            System.out.print("RemoteConfig was empty, not saving in user prefs...");
            return;
        }

        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        // The JSON and the current time are written together, so lastConfigTime describes the
        // config getSavedConfig returns.
        prefs.putLong(LAST_CONFIG_FETCH, new Date().getTime());
        prefs.put(SAVED_REMOTE_CONFIG, config.jsonRep());
    }

    public static Date lastConfigTime() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        // With no fetch ever saved, this yields Date(0), the Unix epoch.
        Long epoch = prefs.getLong(LAST_CONFIG_FETCH, (new Date(0)).getTime());
        return new Date(epoch);
    }

    public static RemoteConfig getSavedConfig() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        // When nothing is saved, the empty config's own JSON is parsed, so this case takes the
        // same Gson path as a stored config.
        String defaultVal = RemoteConfig.empty().jsonRep();
        return new Gson().fromJson(prefs.get(SAVED_REMOTE_CONFIG, defaultVal) , RemoteConfig.class);
    }

    /**
     * Clears every key in this node, including the log id, counters and read-once flags; a
     * BackingStoreException is printed, not thrown.
     */
    public static void resetPrefs() {
        try {
            LogUtility.log("Resetting local prefs");
            Preferences userPreferences = Preferences.userNodeForPackage(UserPrefUtility.class);
            userPreferences.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decided by the saved remote config, not by a local key.
     */
    public static boolean canResetPrefs() {
        return getSavedConfig().getResetPrefsOnStart();
    }

    /**
     * Read-once: the first call returns true and stores false, and every later call returns false
     * until the prefs are reset; the three getters below behave the same way.
     */
    public static boolean isFirstOpen() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        boolean savedVal = prefs.getBoolean(FIRST_OPEN, true);
        prefs.putBoolean(FIRST_OPEN, false);
        return savedVal;
    }

    public static void increaseSessionCount() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        int defVal = 0;
        int savedVal = prefs.getInt(SESSION_COUNT, defVal);
        // Read then write of the stored count: 0 becomes 1 on the first session.
        prefs.putInt(SESSION_COUNT, (savedVal+1));
    }

    public static int getSessionCount() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        int defVal = 0;
        return prefs.getInt(SESSION_COUNT, defVal);
    }

    public static boolean shouldShowOnboarding() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        boolean savedVal = prefs.getBoolean(SHOW_ONBOARDING, true);
        prefs.putBoolean(SHOW_ONBOARDING, false);
        return savedVal;
    }

    public static boolean shouldCheckForUserPreviousData() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        boolean savedVal = prefs.getBoolean(SHOULD_CHECK_FOR_PREVIOUS_DATA, true);
        prefs.putBoolean(SHOULD_CHECK_FOR_PREVIOUS_DATA, false);
        return savedVal;
    }

    public static boolean shouldAssignFreePercentage() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        boolean savedVal = prefs.getBoolean(ASSIGN_FREE_PERCENTAGE, true);
        prefs.putBoolean(ASSIGN_FREE_PERCENTAGE, false);
        return savedVal;
    }

    public static void appIsFreeForUser(boolean cond) {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        prefs.putBoolean(APP_IS_FREE_FOR_USER, cond);
    }

    public static boolean getAppIsFreeForUser() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        boolean def = false;
        // True if either flag is set, so appIsFreeForUser(false) still leaves this true once
        // userIsProBasedOnData has been called.
        return prefs.getBoolean(APP_IS_FREE_FOR_USER, def) || prefs.getBoolean(USER_PRO_BASED_ON_OLD_DATA, def);
    }

    public static boolean hadUserBeenRestoredAsProFromRemote() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        boolean def = false;
        return prefs.getBoolean(USER_HAVE_RESTORE_AND_GRANTED_PRO, def);
    }

    /**
     * This setter and userIsProBasedOnData only ever write true; only resetPrefs clears these
     * flags.
     */
    public static void flagUserAsRestoredAsProFromRemote() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        prefs.putBoolean(USER_HAVE_RESTORE_AND_GRANTED_PRO, true);
    }

    public static void userIsProBasedOnData() {
        Preferences prefs = Preferences.userNodeForPackage(UserPrefUtility.class);
        prefs.putBoolean(USER_PRO_BASED_ON_OLD_DATA, true);
    }

    public static boolean useWindowsReviewApi() {
        // Read from the saved remote config, falling back to the empty config's value when nothing
        // is saved.
        return getSavedConfig().getUseWindowsStoreReviewApi();
    }

}
