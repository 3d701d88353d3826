/*
 * Public mutable test switches, all false as declared; LogUtility reads TESTING_APP to decide
 * whether messages also go to Slack.
 */
package com.sm.sweethome3d.utils;

public class TestContants {

    public static boolean TESTING_APP = false;

    public static boolean TESTING_APP_PAYWALL = false;

    public static boolean TESTING_FURNITURE_LIST_VIEW = false;

    public static boolean TESTING_FEATURES_BLOCKER = false;

    public static boolean TESTING_FURNITURE_LIST_VIEW_ICONS = false;

    public static boolean TESTING_CALL_LIB_RESTORE = false;
}
