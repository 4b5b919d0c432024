// Stand-in for the NetEase IM SDK's StatusBarNotificationConfig: status-bar notification settings (none are read here).
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
}
