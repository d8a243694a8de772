/*
 * Exercises the tours content provider through the app's ContentResolver: insert, listing by
 * selection, lookup by local or web id, update, delete and getType. The tests show its rules. An
 * insert without a local_id gets a generated local id. The selection "planned" or "recorded"
 * filters by whether that id is local. A delete on the collection with selection "synchronized"
 * removes only synchronized tours. TourStore sees the same tours the provider lists.
 */
package de.mirorix.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import de.mirorix.objects.Ooi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyToursContentProviderTest
{
	private static final Uri TOURS = Uri.parse("content://de.mirorix.alpregio.NaturparkBeverin.mytourscontentprovider/tour");

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Puts a title and one other column, then returns the id the provider gives back as the last
	 * segment of the new URI.
	 */
	private String insert(String title, String key, String id)
	{
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put(key, id);
		return resolver.insert(TOURS, values).getLastPathSegment();
	}

	private String titleOf(String id, int rows)
	{
		// rows is the expected number of matches. The title is column 0 of TourColumns.PROJECTION,
		// so a missing tour yields null.
		try (Cursor cursor = resolver.query(Uri.withAppendedPath(TOURS, id), SyncColumns.TourColumns.PROJECTION, null, null, null))
		{
			assertEquals(rows, cursor.getCount());
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
	}

	private int count(String state)
	{
		// The state word is passed as the selection clause itself; null selects every tour.
		try (Cursor cursor = resolver.query(TOURS, SyncColumns.TourColumns.PROJECTION, state, null, null))
		{
			return cursor.getCount();
		}
	}

	@Test
	public void listsAndFindsTours()
	{
		// No local_id is given, so the provider generates a local one, and the tour can still be
		// found by web id w9.
		String recorded = insert("Rundweg", "web_id", "w9");
		assertTrue(Ooi.isLocalId(recorded));
		assertEquals("4711", insert("Gipfel", "local_id", "4711"));
		insert("Alp", "local_id", "4712");

		assertEquals(3, count(null));
		// 4711 and 4712 are not local ids, so they count as planned. Rundweg's generated id counts
		// as recorded, and an unknown word matches none.
		assertEquals(2, count("planned"));
		assertEquals(1, count("recorded"));
		assertEquals(0, count("other"));
		// A null projection still yields a local_id column, and the first planned row's id begins
		// with 471.
		try (Cursor cursor = resolver.query(TOURS, null, "planned", null, null))
		{
			assertEquals(2, cursor.getCount());
			assertTrue(cursor.moveToFirst() && cursor.getString(cursor.getColumnIndexOrThrow("local_id")).startsWith("471"));
		}
		assertEquals("Rundweg", titleOf(recorded, 1));
		assertEquals("Rundweg", titleOf("w9", 1));
		assertEquals("Gipfel", titleOf("4711", 1));
		assertEquals(3, new TourStore(RuntimeEnvironment.getApplication()).getTourIds().size());
	}

	@Test
	public void updatesAndDeletesTours()
	{
		// A null local_id also makes the provider generate one.
		String id = insert("Rundweg", "local_id", null);
		ContentValues values = new ContentValues();
		values.put("title", "Seeweg");
		assertEquals(1, resolver.update(Uri.withAppendedPath(TOURS, id), values, null, null));
		// An unknown id updates nothing and returns 0 instead of throwing.
		assertEquals(0, resolver.update(Uri.withAppendedPath(TOURS, "unknown"), values, null, null));
		assertEquals("Seeweg", titleOf(id, 1));

		assertEquals(1, resolver.delete(Uri.withAppendedPath(TOURS, id), null, null));
		// A second delete of the same id finds no row and returns 0.
		assertEquals(0, resolver.delete(Uri.withAppendedPath(TOURS, id), null, null));
		assertEquals(null, titleOf(id, 0));

		insert("A", "sync_state", "synchronized");
		String unsynced = insert("B", "sync_state", "new");
		// Only tour A is synchronized, so exactly one row goes and B, still "new", remains.
		assertEquals(1, resolver.delete(TOURS, "synchronized", null));
		assertEquals("B", titleOf(unsynced, 1));
	}

	@Test
	public void servesTypesAndRejectsOtherUris()
	{
		// The dir type serves the collection path and the item type serves a single tour; both are
		// built from the authority and the path "tour".
		assertEquals("vnd.android.cursor.dir/vnd.de.mirorix.alpregio.NaturparkBeverin.mytourscontentprovider.tour", resolver.getType(TOURS));
		assertEquals("vnd.android.cursor.item/vnd.de.mirorix.alpregio.NaturparkBeverin.mytourscontentprovider.tour",
				resolver.getType(Uri.withAppendedPath(TOURS, "1")));
		Uri other = Uri.parse("content://de.mirorix.alpregio.NaturparkBeverin.mytourscontentprovider/route");
		// The path "route" is not registered, so query throws.
		assertThrows(RuntimeException.class, () -> resolver.query(other, SyncColumns.TourColumns.PROJECTION, null, null, null));
	}
}
