/*
 * Holds column projections for tour and basket queries. Each array must contain every column that
 * readers look up, such as BaseSync.fromCursor's three sync columns.
 */
package de.mirorix.sync;

public final class SyncColumns
{
	public static final class TourColumns
	{
		public static final String[] PROJECTION = {"title", "local_id", "web_id", "sync_state"};
	}

	public static final class BasketColumns
	{
		public static final String[] PROJECTION = {"local_id", "web_id", "sync_state",
				"content_ids", "new_content_ids", "removed_content_ids"};
	}
}
