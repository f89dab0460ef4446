// Stand-in for the feedback SDK, which is not served here. It does nothing.
package com.umeng.fb;

public enum NotificationType {
	NotificationBar
}
