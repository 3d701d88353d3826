/*
 * Holds per-platform legal page addresses, a privacy policy, terms and conditions and subscription
 * info for both macOS and Windows, as public static fields any code can reassign.
 */
package com.sm.sweethome3d.utils;

public class UtilityConstants {

  // mac
  public static String PRIVACY_POLICY_MAC = "https://legal.example/mac/privacy-policy";
  public static String TERMS_MAC = "https://legal.example/mac/terms-conditions";
  public static String SUBS_INFO_MAC = "https://legal.example/mac/subscription-info";

  // windows
  public static String PRIVACY_POLICY_WINDOWS = "https://legal.example/windows/privacy-policy";
  public static String TERMS_WINDOWS = "https://legal.example/windows/terms-conditions";
  public static String SUBS_INFO_WINDOWS = "https://legal.example/windows/subscription-info";
}
