/*
 * Robolectric tests for SyncManager, which also supply helpers that other tests import: logIn,
 * network, statusText, TOURS and ACCOUNT. They fix these rules. enableSync registers the account
 * and makes the five authorities syncable only after login, and disableSync undoes both and ends
 * syncing. A full sync on Wi-Fi is requested once per authority with manual, expedited, ALL mode
 * and a shared start timestamp. On mobile data without force, or with no network, the authorities
 * are only marked pending. Force runs a sync on mobile data but not with no network, and
 * cancelAllSync clears the force flag.
 */
package de.mirorix.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import de.mirorix.application.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest
{
	public static final String TOURS = "de.mirorix.alpregio.NaturparkBeverin.mytourscontentprovider";
	/**
	 * The five authorities that the full-sync assertions loop over, including TOURS.
	 */
	private static final String[] AUTHORITIES = {"de.mirorix.alpregio.NaturparkBeverin.basketcontentprovider",
			"de.mirorix.alpregio.NaturparkBeverin.mycommentscontentprovider",
			"de.mirorix.alpregio.NaturparkBeverin.myconditionscontentprovider", TOURS,
			"de.mirorix.alpregio.NaturparkBeverin.mypurchasescontentprovider"};
	/**
	 * Same name and type that Session.getAccount builds from the stored user name, so the account
	 * equals the one SyncManager uses.
	 */
	public static final Account ACCOUNT = new Account("wanderer", "de.mirorix.alpregio.NaturparkBeverin");

	/** Stores the user name as the sign-in would. */
	public static void logIn()
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).edit()
				.putString("username", ACCOUNT.name).commit();
	}

	/** Wi-Fi when true, no network when false; mobile data is Robolectric's default. */
	public static void network(boolean wifi)
	{
		ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Null active network info makes NetworkState report the device as neither connected nor
		// on Wi-Fi.
		shadowOf(manager).setActiveNetworkInfo(wifi ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	public static String statusText(String authority)
	{
		// Wraps one authority in a list for Session.getSyncStatusText.
		return Session.getInstance().getSyncStatusText(RuntimeEnvironment.getApplication(), Collections.singletonList(authority));
	}

	private static int requests(String authority)
	{
		// The true argument makes Robolectric create a missing status, so an authority that was
		// never requested reads 0 instead of failing.
		return ShadowContentResolver.getStatus(ACCOUNT, authority, true).syncRequests;
	}

	@Test
	public void enableAndDisableSync()
	{
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		SyncManager.enableSync();
		// Before login no account exists, so the tours authority stays in the unknown syncable
		// state, -1, and no account is added.
		assertEquals(-1, ContentResolver.getIsSyncable(ACCOUNT, TOURS));
		assertEquals(0, accounts.getAccounts().length);

		logIn();
		SyncManager.enableSync();
		for (String authority : AUTHORITIES)
		{
			assertEquals(1, ContentResolver.getIsSyncable(ACCOUNT, authority));
		}
		assertArrayEquals(new Account[]{ACCOUNT}, accounts.getAccounts());

		network(true);
		SyncManager.requestFullSync();
		// disableSync is called while a sync runs; it must also end isSyncing and remove the
		// account.
		SyncManager.disableSync();
		for (String authority : AUTHORITIES)
		{
			assertEquals(0, ContentResolver.getIsSyncable(ACCOUNT, authority));
		}
		assertFalse(SyncManager.isSyncing());
		assertEquals(0, accounts.getAccounts().length);
	}

	@Test
	public void requestFullSyncOnWifiOnceUntilCancelled()
	{
		logIn();
		network(true);
		SyncManager.requestFullSync();
		// The second call adds no request, as the count of 1 per authority below shows.
		SyncManager.requestFullSync();

		// Every authority must carry this same timestamp, taken from the tours request.
		long timestamp = ShadowContentResolver.getStatus(ACCOUNT, TOURS).syncExtras.getLong("sync_start_timestamp");
		for (String authority : AUTHORITIES)
		{
			assertEquals(1, requests(authority));
			Bundle extras = ShadowContentResolver.getStatus(ACCOUNT, authority).syncExtras;
			assertTrue(extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
			assertTrue(extras.getBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED));
			assertEquals("ALL", extras.getString("sync_mode"));
			assertEquals(timestamp, extras.getLong("sync_start_timestamp"));
		}
		assertTrue(timestamp > 0);
		assertTrue(SyncManager.isSyncActive(TOURS));
		assertTrue(SyncManager.isSyncing());

		SyncManager.cancelAllSync();
		assertFalse(SyncManager.isSyncActive(TOURS));
		assertFalse(SyncManager.isSyncing());
	}

	@Test
	public void requestFullSyncWithoutLeaveOrNetworkMarksPending()
	{
		logIn();
		// Right after login no pending flag is set, so the status reads synced.
		assertEquals("Synchronisiert", statusText(TOURS));
		// Robolectric's default mobile data counts, and the mobile-sync flag defaults to false in
		// Session, so nothing is requested and each authority is marked pending.
		SyncManager.requestFullSync();
		for (String authority : AUTHORITIES)
		{
			assertEquals(0, requests(authority));
			assertEquals("Synchronisierung ausstehend", statusText(authority));
		}

		network(false);
		Session.getInstance().setForceSync(true);
		// Force does not override a missing network; the tours authority still gets no request.
		SyncManager.requestFullSync();
		assertEquals(0, requests(TOURS));
	}

	@Test
	public void forcedSyncRunsOnMobileDataAndClearsItsFlag()
	{
		logIn();
		Session.getInstance().setForceSync(true);
		// On default mobile data, the force flag alone makes every authority get one request.
		SyncManager.requestFullSync();
		for (String authority : AUTHORITIES)
		{
			assertEquals(1, requests(authority));
		}
		// The flag stays set while syncs run and is cleared only once cancelAllSync ends them.
		assertTrue(Session.getInstance().isForceSync());

		SyncManager.cancelAllSync();
		assertFalse(Session.getInstance().isForceSync());
	}
}
