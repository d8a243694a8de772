/*
 * Binds the BaseSync flow to the tours provider by supplying its URI and columns, creating Tour
 * items, starting a tours sync, and inserting or updating a tour by local id.
 */
package de.mirorix.sync;

import android.content.ContentValues;
import android.content.Context;

import de.mirorix.objects.Ooi;

public class TourSync extends BaseSync
{
	public TourSync(Context context)
	{
		super(context);
	}

	public void sync()
	{
		super.startSync(new ProviderAuthority("de.mirorix.alpregio.NaturparkBeverin.mytourscontentprovider"));
	}

	public void upsertTour(String localId)
	{
		// A tour the provider does not have is inserted by id, and an existing one is updated.
		final Tour tour = (Tour) findItem(localId);
		if (tour == null)
		{
			insertItem(localId, true);
		}
		else
		{
			updateItem(tour);
		}
	}

	@Override
	protected ContentValues contentValuesForId(String localId)
	{
		final ContentValues values = new ContentValues();
		values.put("local_id", localId);
		// Example: a web id is stored as both local_id and web_id with state modified, while a
		// local id gets state new and no web_id.
		if (!Ooi.isLocalId(localId))
		{
			values.put("web_id", localId);
			values.put("sync_state", "modified");
		}
		else
		{
			values.put("sync_state", "new");
		}
		return values;
	}

	@Override
	protected String getContentUri() {
        return "content://de.mirorix.alpregio.NaturparkBeverin.mytourscontentprovider/tour";
    }

	@Override
	protected String[] getColumns() {
		return SyncColumns.TourColumns.PROJECTION;
	}

	protected Tour createTour() {
		return new Tour();
	}

	@Override
	protected SyncItem newItem() {
		return createTour();
	}
}
