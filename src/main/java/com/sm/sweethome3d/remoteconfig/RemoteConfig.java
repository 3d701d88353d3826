package com.sm.sweethome3d.remoteconfig;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.nio.charset.StandardCharsets;

/**
 * Remote configuration downloaded from server
 */
public class RemoteConfig {
    /**
     * Count of incremental savings after which asking for a review
     */
    @SerializedName("windows_review_multiple")
    public int windowsCount;
    /**
     * Count of incremental savings after which opening app store review modal
     */
    @SerializedName("macos_rating_multiple")
    public int macosRatingMultiple;
    /**
     * Count of incremental savings after which showing review popup on macOS
     */
    @SerializedName("macos_review_multiple")
    public int macosCount;
    /**
     * Version of this config
     */
    @SerializedName("version")
    public String version;
    /**
     * If true, the review for savings STILL appears after 'didused leave a review'
     */
    @SerializedName("shouldShowReviewForTest")
    public boolean shouldShowReviewForTest;
    /**
     * If true, the review for savings still appears after 'didused leave a review'
     */
    @SerializedName("shouldShowReviewForTestMacos")
    public boolean shouldShowReviewForTestMacos;
    /**
     * Width of review popup
     */
    @SerializedName("popupWidth")
    public int popupWidth;
    /**
     * Width of paywall home view
     */
    @SerializedName("paywallWidth")
    public int paywallWidth;
    /**
     * Width of onboarding for purchase info
     */
    @SerializedName("onboardingWidth")
    public int onboardingWidth;
    /**
     * Percentage of users that will be given free access (PRO) to the application
     */
    @SerializedName("isAppFreePercentage")
    public int isAppFreePercentage;
    /**
     * Remote acquisition date of app for the Windows edition
     */
    @SerializedName("windowsAcquisitionDate")
    public String windowsAcquisitionDate;
    /**
     * True to force a PRO license from restore
     */
    @SerializedName("forceRestore")
    public boolean forceProFromRestore;

    /**
     * If true, reset user preferences on next startup
     */
    @SerializedName("resetPrefsOnStartup")
    public boolean resetPrefsOnStartup;

    /**
     * If true, use Windows Store API to request a review
     */
    @SerializedName("useWindowsStoreReviewApi")
    public boolean useWindowsStoreReviewApi;

    /**
     * Static fields are skipped by Gson, so this marker never appears in jsonRep() output and is
     * never filled from fetched JSON.
     */
    static String EMPTY_VERSION = "EMPTY";

    /**
     * Create an empty (not yet fetched from server) remote config
     */
    public static RemoteConfig empty() {
        // Placeholder used until a fetch succeeds: counts -1, popup width 600, paywall and
        // onboarding 900, free percentage 20, empty acquisition date, every flag false. Arguments
        // are positional and must follow the constructor's order.
        return new RemoteConfig(-1, -1, -1, EMPTY_VERSION, false, false, 600, DEFAULT_PAYWALL_WIDTH, DEFAULT_ONBOARDING_WIDTH, DEFAULT_IS_APP_FREE_PERCENTAGE, "", false, false, false);
    }

    /**
     * empty() relies on this parameter order; swapping two ints or two booleans still compiles.
     */
    public RemoteConfig(
            int windowsCount,
            int macosRatingMultiple,
            int macOSCount,
            String version,
            boolean shouldShowReviewForTest,
            boolean shouldShowReviewForTestMacos,
            int popupWidth,
            int paywallWidth,
            int onboardingWidth,
            int isAppFreePercentage,
            String windowsRemoteAcquisitionDate,
            boolean forceRestorePro,
            boolean resetPrefsOnStartup,
            boolean useWindowsStoreReviewApi) {
        this.windowsCount = windowsCount;
        this.macosRatingMultiple = macosRatingMultiple;
        this.macosCount = macOSCount;
        this.version = version;
        this.shouldShowReviewForTest = shouldShowReviewForTest;
        this.shouldShowReviewForTestMacos = shouldShowReviewForTestMacos;
        this.popupWidth = popupWidth;
        this.paywallWidth = paywallWidth;
        this.onboardingWidth = onboardingWidth;
        this.isAppFreePercentage = isAppFreePercentage;
        this.windowsAcquisitionDate = windowsRemoteAcquisitionDate;
        this.forceProFromRestore = forceRestorePro;
        this.resetPrefsOnStartup = resetPrefsOnStartup;
        this.useWindowsStoreReviewApi = useWindowsStoreReviewApi;
    }

    public boolean isEmpty() {
        // Reference comparison: only a config whose version is the EMPTY_VERSION object itself, as
        // set by empty(), counts as empty; an "EMPTY" string parsed from JSON is a different
        // object.
        return version == EMPTY_VERSION;
    }
    
    // Empty constructor required for GSON
    public RemoteConfig() {}
    
    public int getWindowsCount() {
        return windowsCount;
    }

    public void setWindowsCount(int windowsReviewMultiple) {
        this.windowsCount = windowsReviewMultiple;
    }

    public int getMacosRatingMultiple() {
        return macosRatingMultiple;
    }

    public void setMacosRatingMultiple(int macosRatingMultiple) {
        this.macosRatingMultiple = macosRatingMultiple;
    }

    public int getMacosCount() {
        return macosCount;
    }

    public void setMacosCount(int macOSReviewMultiple) {
        this.macosCount = macOSReviewMultiple;
    }
    
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean getShouldShowReviewForTest() {
        return shouldShowReviewForTest;
    }

    public void setShouldShowReviewForTest(boolean shouldShowReviewForTest) {
        this.shouldShowReviewForTest = shouldShowReviewForTest;
    }

    public boolean getShouldShowReviewForTestMacos() {
        return shouldShowReviewForTestMacos;
    }

    public void setShouldShowReviewForTestMacos(boolean shouldShowReviewForTestMacos) {
        this.shouldShowReviewForTestMacos = shouldShowReviewForTestMacos;
    }

    public int getPopupWidth() {
        return this.popupWidth;
    }

    public void setPopupWidth(int popupWidth) {
        this.popupWidth = popupWidth;
    }

    /**
     * Non-final statics, read at call time by empty() and the width getters.
     */
    static int DEFAULT_PAYWALL_WIDTH = 900;

    public int getPaywallWidth() {
        // A zero width, which is what Gson leaves when the key is absent from the JSON, falls back
        // to 900.
        if (this.paywallWidth == 0)
            return DEFAULT_PAYWALL_WIDTH;
        else return paywallWidth;
    }

    public void setPaywallWidth(int paywallWidth) {
        this.paywallWidth = paywallWidth;
    }

    static int DEFAULT_ONBOARDING_WIDTH = 900;

    public int getOnboardingWidth() {
        // Zero, including a key absent from the fetched JSON, falls back to 900.
        if (this.onboardingWidth == 0)
            return DEFAULT_ONBOARDING_WIDTH;
        else return onboardingWidth;
    }

    public void setOnBoardingWidth(int onBoardingWidth) {
        this.onboardingWidth = onBoardingWidth;
    }

    static int DEFAULT_IS_APP_FREE_PERCENTAGE = 20;

    /**
     * Get the eligibility for a free acquisition
     * @return percentage of users given free access
     */
    public int getIsAppFreePercentage() {
        // No range check; values outside 0 to 100 pass through unchanged.
        return this.isAppFreePercentage;
    }

    public void setIsAppFreePercentage(int percentage) {
        this.isAppFreePercentage = percentage;
    }

    /**
     * Get remote acquisition date, or an empty string if not set
     */
    public String getWindowsRemoteAcquistionDate() {
        // Gson leaves this null when the key is absent; callers always get a non-null string.
        if(windowsAcquisitionDate == null)
            return "";
        else
            return windowsAcquisitionDate;
    }

    public byte[] getWindowsRemoteAcquisitionByteArray() {
        // UTF-8 bytes of the date string; a zero-length array when no date is set.
        return getWindowsRemoteAcquistionDate().getBytes(StandardCharsets.UTF_8);
    }

    public boolean getForceRestorePro() {
        return forceProFromRestore;
    }

    /**
     * @return String representation of remote config
     */
    public String jsonRep() {
        Gson gson = new Gson();
        // Output uses the @SerializedName keys, so windowsCount is written as
        // "windows_review_multiple".
        return gson.toJson(this);
    }

    public boolean getResetPrefsOnStart() {
        return resetPrefsOnStartup;
    }

    public boolean getUseWindowsStoreReviewApi() {
        return useWindowsStoreReviewApi;
    }
}
