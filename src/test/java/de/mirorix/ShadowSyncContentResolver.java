package de.mirorix;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;
import android.os.Bundle;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stands in for the sync status part of Android's sync framework, which Robolectric leaves out:
 * status change listeners are kept and told (SYNC_OBSERVER_TYPE_ACTIVE) when a sync is requested
 * or cancelled, and cancelSync with a null authority cancels every authority of the account.
 * The rest of ShadowContentResolver stays as it is. Robolectric calls no resetter of a shadow
 * named in robolectric.properties, so the listeners are kept per test, by its Application.
 */
@Implements(ContentResolver.class)
public class ShadowSyncContentResolver extends ShadowContentResolver
{
	/**
	 * Weak keys let the Application of a finished test be collected together with its listeners.
	 */
	private static final Map<Application, List<SyncStatusObserver>> observers = new WeakHashMap<>();

	private static List<SyncStatusObserver> observers()
	{
		// A new Application per test gets a fresh, empty list here.
		return observers.computeIfAbsent(RuntimeEnvironment.getApplication(), application -> new ArrayList<>());
	}

	@Implementation
	protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback)
	{
		observers().add(callback);
		// The callback itself serves as the handle, so removeStatusChangeListener receives the
		// same object back.
		return callback;
	}

	@Implementation
	protected static void removeStatusChangeListener(Object handle)
	{
		observers().remove(handle);
	}

	@Implementation
	protected static void requestSync(Account account, String authority, Bundle extras)
	{
		// The base shadow records the request first, so observers already see it when notified.
		ShadowContentResolver.requestSync(account, authority, extras);
		notifyObservers();
	}

	@Implementation
	protected static void cancelSync(Account account, String authority)
	{
		if (authority == null)
		{
			// Reads the base shadow's static field by reflection and takes its keys as
			// authorities. Renaming that field in Robolectric breaks this.
			Map<String, ?> authorities = ReflectionHelpers.getStaticField(ShadowContentResolver.class, "syncableAccounts");
			// A copy is walked so the map may change while each authority is cancelled.
			for (String each : new ArrayList<>(authorities.keySet()))
			{
				ShadowContentResolver.cancelSync(account, each);
			}
		}
		else
		{
			ShadowContentResolver.cancelSync(account, authority);
		}
		notifyObservers();
	}

	private static void notifyObservers()
	{
		// An observer may remove itself, so a copy of the list is walked.
		for (SyncStatusObserver observer : new ArrayList<>(observers()))
		{
			// Always reports the ACTIVE type, whatever mask the listener was registered with.
			observer.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
		}
	}
}
