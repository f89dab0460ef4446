// Stand-in for the feedback SDK, which is not served here. It sends and receives nothing; opening
// the feedback page only shows a Toast saying feedback is not available.
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class UMFeedbackService {

	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}

	public static void openUmengFeedbackSDK(Context context) {
		// The Umeng SDK opens its own feedback conversation screen here instead of a Toast.
		Toast.makeText(context, "意见反馈暂不可用", Toast.LENGTH_SHORT).show();
	}
}
