/*
 * Stand-in for Google Cloud Messaging's servers (no registry serves them): send() delivers a push
 * message to the app on this machine as the RECEIVE intent that the app's GCM receiver gets, with
 * the message's data as extras.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class GCMServer {

	private GCMServer() {
	}

	public static void send(Context context, Bundle data) {
		Intent intent = new Intent(GCMBaseIntentService.INTENT_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtras(data);
		context.sendBroadcast(intent);
	}
}
