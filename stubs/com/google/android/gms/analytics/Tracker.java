/*
 * Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics), an outside service
 * that no registry here serves. The app only fetches it from AnalyticsApplication; it sends nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {
}
