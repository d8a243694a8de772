/*
 * Gives per-provider sync helpers their common row handling. A subclass names the content URI, the
 * projection and the item type, and the base maps the shared local_id, web_id and sync_state
 * columns between SyncItem and ContentValues or Cursor. Writes go through the content resolver,
 * after which SyncManager is asked for a sync on the authority taken from the content URI.
 */
package de.mirorix.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads and writes sync items through the content provider at getContentUri() and asks
 * SyncManager for the syncs that follow.
 */
public abstract class BaseSync
{
	protected final Context context;

	public BaseSync(Context context)
	{
		this.context = context;
	}

	protected abstract String getContentUri();

	protected abstract String[] getColumns();

	protected abstract SyncItem newItem();

	protected ContentValues toContentValues(SyncItem item)
	{
		final ContentValues values = new ContentValues();
		values.put("local_id", item.getLocalId());
		values.put("web_id", item.getWebId());
		values.put("sync_state", item.getSyncState());
		return values;
	}

	protected SyncItem fromCursor(Cursor cursor)
	{
		final SyncItem item = newItem();
		// getColumnIndexOrThrow throws if getColumns() lacks any of these three columns, so every
		// subclass projection must include them.
		item.setLocalId(cursor.getString(cursor.getColumnIndexOrThrow("local_id")));
		item.setWebId(cursor.getString(cursor.getColumnIndexOrThrow("web_id")));
		item.setSyncState(cursor.getString(cursor.getColumnIndexOrThrow("sync_state")));
		return item;
	}

	protected SyncItem findItem(String id)
	{
		// The id is sent as the last path segment. The basket provider matches it against local_id
		// or web_id, so a web id also finds the row.
		final Cursor cursor = context.getContentResolver().query(
				Uri.parse(getContentUri() + "/" + id), getColumns(), null, null, null);
		// A resolver can return a null cursor; this is treated the same as not found.
		if (cursor == null)
		{
			return null;
		}
		try
		{
			return cursor.moveToFirst() ? fromCursor(cursor) : null;
		}
		finally
		{
			// Closing the cursor in finally releases it even when fromCursor throws.
			cursor.close();
		}
	}

	protected void insertItem(String id, boolean requestSync)
	{
		final Uri uri = Uri.parse(getContentUri());
		// The new row carries only local_id and sync_state "new"; web_id stays null.
		context.getContentResolver().insert(uri, contentValuesForId(id));
		if (requestSync)
		{
			// SyncHelpersTest sees this request as sync_mode "LOCAL_TO_WEB" for the tours
			// authority.
			SyncManager.requestSync(SyncManager.SyncDirection.LOCAL_TO_WEB, uri.getAuthority());
		}
	}

	protected ContentValues contentValuesForId(String id)
	{
		final ContentValues values = new ContentValues();
		values.put("local_id", id);
		values.put("sync_state", "new");
		return values;
	}

	/**
	 * An item that was never synchronised stays "new"; any other is marked "modified".
	 */
	protected void updateItem(SyncItem item)
	{
		if (!"new".equals(item.getSyncState()))
		{
			item.setSyncState("modified");
		}
		// The path carries the local id because the basket provider's update matches local_id
		// only. Only the columns put in by toContentValues are written.
		context.getContentResolver().update(Uri.parse(getContentUri() + "/" + item.getLocalId()),
				toContentValues(item), null, null);
	}

	protected void startSync(ProviderAuthority authority)
	{
		// Unlike insertItem, this asks for SyncDirection.ALL, which SyncHelpersTest reads back as
		// sync_mode "ALL".
		SyncManager.requestSync(SyncManager.SyncDirection.ALL, authority.getAuthority());
	}
}
