package com.eteks.sweethome3d.analytics;

/**
 * Stand-in for an event of the analytics service.
 */
public class AnalyticsData {
  private final String event;

  private AnalyticsData(String event) {
    this.event = event;
  }

  public static AnalyticsData screen(String name) {
    return new AnalyticsData("screen " + name);
  }

  public static AnalyticsData openingStoreFromBanner(boolean fromBanner) {
    return new AnalyticsData("opening_store fromBanner=" + fromBanner);
  }

  public static AnalyticsData closeBanner() {
    return new AnalyticsData("close_banner");
  }

  @Override
  public String toString() {
    return this.event;
  }
}
