package de.mirorix.sync;

import android.content.Context;
import android.content.SharedPreferences;

import de.mirorix.objects.Ooi;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps tours in the app's shared preferences, one JSON text per tour under its local id.
 */
public class TourStore
{
	private final SharedPreferences preferences;

	public TourStore(Context context)
	{
		preferences = context.getSharedPreferences("tours", Context.MODE_PRIVATE);
	}

	public Set<String> getTourIds()
	{
		// Every key in the "tours" preferences counts as a tour id. The copy lets callers change
		// the set without touching the map that getAll returns.
		return new HashSet<>(preferences.getAll().keySet());
	}

	public Tour getTour(String id)
	{
		final String json = preferences.getString(id, null);
		if (json == null)
		{
			return null;
		}
		try
		{
			final JSONObject object = new JSONObject(json);
			final Tour tour = new Tour();
			// org.json's put drops a key whose value is null, and optString with a null default
			// gives null back for it, so null fields round-trip.
			tour.setTitle(object.optString("title", null));
			tour.setLocalId(object.optString("local_id", null));
			tour.setWebId(object.optString("web_id", null));
			tour.setSyncState(object.optString("sync_state", null));
			return tour;
		}
		catch (JSONException e)
		{
			throw new IllegalStateException("Stored tour " + id + " is not JSON", e);
		}
	}

	/**
	 * A tour without a local id gets a new one made on this device.
	 */
	public String addTour(Tour tour)
	{
		if (tour.getLocalId() == null)
		{
			tour.setLocalId(Ooi.newLocalId());
		}
		saveTour(tour);
		return tour.getLocalId();
	}

	public void saveTour(Tour tour)
	{
		final JSONObject object = new JSONObject();
		try
		{
			object.put("title", tour.getTitle());
			object.put("local_id", tour.getLocalId());
			object.put("web_id", tour.getWebId());
			object.put("sync_state", tour.getSyncState());
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		// The key is the local id, so saving a tour again overwrites the earlier entry for the
		// same id.
		preferences.edit().putString(tour.getLocalId(), object.toString()).apply();
	}

	public boolean removeTour(String id)
	{
		// An absent id returns false and writes nothing.
		if (!preferences.contains(id))
		{
			return false;
		}
		preferences.edit().remove(id).apply();
		return true;
	}

	/**
	 * Tours made on this device; their local id is a local id.
	 */
	public List<Tour> getRecordedTours()
	{
		return getTours(true);
	}

	/**
	 * Tours that came from the web, stored under their web id.
	 */
	public List<Tour> getPlannedTours()
	{
		return getTours(false);
	}

	private List<Tour> getTours(boolean recorded)
	{
		final List<Tour> tours = new ArrayList<>();
		for (final String id : getTourIds())
		{
			// The split is by key alone: keys with the local prefix are recorded tours, every
			// other key is planned. The order follows the HashSet and is not fixed.
			if (Ooi.isLocalId(id) == recorded)
			{
				tours.add(getTour(id));
			}
		}
		return tours;
	}
}
