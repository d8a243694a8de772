/*
 * Tests TourSync and BasketSync against their providers under Robolectric. The class sits in the
 * sync package so it can call the protected findItem, insertItem, updateItem, getContentUri and
 * toContentValues. The tests check how upsertTour chooses between insert and update and which sync
 * state results, which sync request follows, and that basket columns survive a full round trip.
 */
package de.mirorix.sync;

import android.content.ContentValues;
import android.net.Uri;

import de.mirorix.objects.Ooi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SyncHelpersTest
{
	private final TourSync tourSync = new TourSync(RuntimeEnvironment.getApplication());

	private Tour stored(String id)
	{
		// findItem returns a plain SyncItem; for TourSync it is a Tour.
		return (Tour) tourSync.findItem(id);
	}

	@Test
	public void upsertTourInsertsOrUpdates()
	{
		SyncManagerTest.logIn();
		SyncManagerTest.network(true);
		String localId = Ooi.newLocalId();
		// The local id is not stored yet, so the tour is inserted as "new" with no web id, and a
		// LOCAL_TO_WEB sync is requested.
		tourSync.upsertTour(localId);
		assertEquals("new", stored(localId).getSyncState());
		assertNull(stored(localId).getWebId());
		assertEquals("LOCAL_TO_WEB", ShadowContentResolver.getStatus(SyncManagerTest.ACCOUNT, SyncManagerTest.TOURS).syncExtras.getString("sync_mode"));
		// Upserting again updates the row, but BaseSync.updateItem never changes "new", so the
		// tour stays unsynced.
		tourSync.upsertTour(localId);
		assertEquals("new", stored(localId).getSyncState());

		// A non-local id ends up as the tour's web id, and the tour is marked "modified".
		tourSync.upsertTour("4711");
		assertEquals("modified", stored("4711").getSyncState());
		assertEquals("4711", stored("4711").getWebId());

		Tour synced = stored("4711");
		synced.setSyncState("synchronized");
		// The state is written straight through the resolver, bypassing updateItem, so the row
		// really becomes "synchronized" before the next upsert.
		RuntimeEnvironment.getApplication().getContentResolver().update(Uri.parse(tourSync.getContentUri() + "/4711"),
				tourSync.toContentValues(synced), null, null);
		tourSync.upsertTour("4711");
		assertEquals("modified", stored("4711").getSyncState());
	}

	@Test
	public void syncRequestsToursSyncOrMarksItPending()
	{
		SyncManagerTest.logIn();
		SyncManagerTest.network(true);
		// On Wi-Fi, sync asks for a sync in every direction.
		tourSync.sync();
		assertEquals("ALL", ShadowContentResolver.getStatus(SyncManagerTest.ACCOUNT, SyncManagerTest.TOURS).syncExtras.getString("sync_mode"));

		SyncManagerTest.network(false);
		// With no network, no request is made; the tours authority is only marked pending, as the
		// status text shows.
		tourSync.sync();
		assertEquals("Synchronisierung ausstehend", SyncManagerTest.statusText(SyncManagerTest.TOURS));
	}

	@Test
	public void basketIsInsertedFoundAndUpdated()
	{
		BasketSync basketSync = new BasketSync(RuntimeEnvironment.getApplication());
		// false means no sync request, so this test needs no login or network setup.
		basketSync.insertItem("b1", false);
		ContentValues values = new ContentValues();
		values.put("web_id", "w1");
		values.put("content_ids", "1,2");
		values.put("new_content_ids", "3");
		values.put("removed_content_ids", "4");
		// The extra columns and web_id w1 are written directly, so the next lookup can use the web
		// id.
		RuntimeEnvironment.getApplication().getContentResolver().update(Uri.parse(basketSync.getContentUri() + "/b1"), values, null, null);

		// The provider matches the web id as well as the local id. sync_state is still "new" from
		// insertItem because the direct update left it alone.
		BasketItem basket = (BasketItem) basketSync.findItem("w1");
		assertEquals("b1", basket.getLocalId());
		assertEquals("new", basket.getSyncState());
		assertEquals("1,2", basket.getContentIds());
		assertEquals("3", basket.getNewContentIds());
		assertEquals("4", basket.getRemovedContentIds());

		basket.setContentIds("1,2,3");
		// The item is written back by local id b1, and its state stays "new".
		basketSync.updateItem(basket);
		assertEquals("1,2,3", ((BasketItem) basketSync.findItem("b1")).getContentIds());
		// An unknown id gives an empty cursor, so findItem returns null.
		assertNull(basketSync.findItem("b2"));
	}
}
