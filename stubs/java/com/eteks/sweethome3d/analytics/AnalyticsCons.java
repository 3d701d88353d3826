package com.eteks.sweethome3d.analytics;

/**
 * Stand-in for the analytics service's event names.
 */
public class AnalyticsCons {
  public static final String MS_LEAVE_REVIEW_APPEARED = "leave_review_appeared";
  public static final String MS_LEAVE_REVIEW_TAPPED = "leave_review_tapped";
  public static final String MS_NO_THANKS_TAPPED = "no_thanks_tapped";
}
