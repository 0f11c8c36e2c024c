/*
 * Runs the library end to end under Robolectric: StubServer answers the recommend request with
 * PushJobsTest.ADS, updatePushAdList stores the list, displayAd posts an ad notification, and the
 * test prints that notification's title and text and the requests made.
 */
package com.example.servicejar;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.example.servicejar.push.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/** The library's example (README): fetch the ad list from the stand-in, show the next ad, print its notification. */
@RunWith(RobolectricTestRunner.class)
public class PushAdExample {
	@Test
	public void run() throws Exception {
		StubServer server = StubServer.startAsProxy();
		server.put(PushJobsTest.API + "recommend", PushJobsTest.ADS);
		Application app = RuntimeEnvironment.getApplication();
		PushJobsTest.setNetwork(app, true);

		PushManager manager = PushManager.getInstance(app);
		manager.updatePushAdList();
		// The list arrives asynchronously, so displayAd must wait until hasAds is true.
		PushJobsTest.waitFor(manager::hasAds);
		manager.displayAd();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the notification under id 28, the id PushJobsTest also reads displayAd's
		// notification from.
		Notification n = org.robolectric.Shadows.shadowOf(nm).getNotification(28);
		System.out.println("notification 28: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - "
				+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
		// The count of 2 is the list fetch plus that report.
		PushJobsTest.waitFor(() -> server.requests.size() == 2); // the report of the shown ad
		System.out.println("requests: " + server.requests);
		server.stop();
	}
}
