package com.eteks.sweethome3d.analytics;

import java.util.UUID;

/**
 * Stand-in for the analytics service: it sends nothing and prints each event it is given.
 */
public class AnalyticsManager {
  private static AnalyticsManager instance;
  private final String userId = UUID.randomUUID().toString();

  public static synchronized AnalyticsManager getInstance() {
    if (instance == null) {
      instance = new AnalyticsManager();
    }
    return instance;
  }

  public void manageData(AnalyticsData data) {
    System.out.println("Analytics event: " + data);
  }

  public String getUserIdForSupport() {
    return this.userId;
  }
}
