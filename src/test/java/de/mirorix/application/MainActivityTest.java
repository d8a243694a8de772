/*
 * Robolectric tests for the launch screen and SyncIndicator, using the logIn and network helpers
 * from SyncManagerTest. The first test follows the sync button from the idle screen through a
 * running sync to cancellation. The second test builds a separate indicator for the tours
 * authority, records each listener callback, and checks that the label follows the login and
 * pending state and that a stopped indicator hears nothing more.
 */
package de.mirorix.application;

import android.view.View;
import android.widget.TextView;

import de.mirorix.alpregio.NaturparkBeverin.R;
import de.mirorix.sync.SyncIndicator;
import de.mirorix.sync.SyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static de.mirorix.sync.SyncManagerTest.logIn;
import static de.mirorix.sync.SyncManagerTest.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void opensWithIndicatorAndButtonRequestsFullSync()
	{
		logIn();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View spinner = activity.findViewById(R.id.sync_spinner);
		TextView label = activity.findViewById(R.id.sync_label);
		// logIn ran before the activity was built, so the label container shows while the idle
		// spinner stays hidden.
		assertEquals(View.GONE, spinner.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sync_label_container).getVisibility());
		assertEquals("Synchronisiert", label.getText().toString());

		activity.findViewById(R.id.sync_button).performClick();
		// No network() call was made, so Robolectric's default mobile data is active. The sync
		// starts only because the button set the force flag.
		assertTrue(SyncManager.isSyncing());
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertNotNull(spinner.getAnimation());
		assertEquals("Synchronisieren...", label.getText().toString());

		// ShadowSyncContentResolver tells its status listeners synchronously when a sync is
		// cancelled, so the spinner state can be checked right after this call.
		SyncManager.cancelAllSync();
		assertEquals(View.GONE, spinner.getVisibility());
		assertFalse(Session.getInstance().isForceSync());
	}

	@Test
	public void indicatorFollowsLoginPendingSyncAndStop()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View container = activity.findViewById(R.id.sync_label_container);
		TextView label = activity.findViewById(R.id.sync_label);
		// No user name is stored yet, so the label container is hidden.
		assertEquals(View.GONE, container.getVisibility());

		logIn();
		network(false);
		// With no network, SyncManagerTest shows that a full sync requests nothing and only marks
		// each authority pending.
		SyncManager.requestFullSync();
		List<Boolean> heard = new ArrayList<>();
		SyncIndicator indicator = new SyncIndicator(activity, "de.mirorix.alpregio.NaturparkBeverin.mytourscontentprovider");
		indicator.setLabel(container, label);
		indicator.setListener(heard::add);
		indicator.start();
		assertEquals(View.VISIBLE, container.getVisibility());
		assertEquals("Synchronisierung ausstehend", label.getText().toString());

		network(true);
		SyncManager.requestFullSync();
		// This pins the whole callback sequence, so any extra or missing notification from the
		// indicator fails here.
		assertEquals(Arrays.asList(false, false, false, false, true, true), heard);

		indicator.stop();
		SyncManager.cancelAllSync();
		// The indicator was stopped before the cancel's notification, so no seventh callback
		// arrives.
		assertEquals(6, heard.size());
	}
}
