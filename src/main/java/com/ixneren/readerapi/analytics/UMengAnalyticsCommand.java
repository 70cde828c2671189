/*
 * Holds the event-name string constants for analytics events such as page views, chapter downloads
 * and SMS charges.
 */
package com.ixneren.readerapi.analytics;

public class UMengAnalyticsCommand {
	public static final String Event_PV = "PV", Event_UV = "UV", Event_DownloadCapter = "DownloadChapter", Event_Consumption = "Consumption", Event_UserRegisterAndLogin = "UserRegisterAndLoginEvent", Event_SMSCharge = "SMSCharge";
}
