/*
 * Static entry point for account-based sync over five fixed provider authorities. enableSync and
 * disableSync toggle each authority's syncability and add or remove the session account.
 * requestSync gates every request on login and network state, marks the authority pending in the
 * Session when the request cannot run, and for forced syncs registers a one-shot listener that
 * clears the force flag once all five authorities are idle. Activity checks call
 * ContentResolver.isSyncActive with the session account.
 */
package de.mirorix.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncStatusObserver;
import android.os.Build;
import android.os.Bundle;

import de.mirorix.application.MyApplication;
import de.mirorix.application.Session;
import de.mirorix.util.Logger;
import de.mirorix.util.NetworkState;

import java.util.HashSet;
import java.util.Set;

public class SyncManager
{
	/**
	 * Handle of the one-shot forced-sync listener, null when none is registered, and guarded by
	 * the class lock.
	 */
	private static Object statusHandle = null;

	public enum SyncDirection
	{
		LOCAL_TO_WEB,
		WEB_TO_LOCAL,
		ALL
	}

	public static void enableSync()
	{
		// Does nothing without a logged-in session, which is also where the account comes from.
		if (Session.getInstance().isLoggedIn())
		{
			setSyncable("de.mirorix.alpregio.NaturparkBeverin.basketcontentprovider", true);
			setSyncable("de.mirorix.alpregio.NaturparkBeverin.mycommentscontentprovider", true);
			setSyncable("de.mirorix.alpregio.NaturparkBeverin.myconditionscontentprovider", true);
			setSyncable("de.mirorix.alpregio.NaturparkBeverin.mytourscontentprovider", true);
			setSyncable("de.mirorix.alpregio.NaturparkBeverin.mypurchasescontentprovider", true);
			addAccount(MyApplication.getAppContext(), getAccount());
		}
	}

	public static void disableSync()
	{
		if (Session.getInstance().isLoggedIn())
		{
			setSyncable("de.mirorix.alpregio.NaturparkBeverin.basketcontentprovider", false);
			setSyncable("de.mirorix.alpregio.NaturparkBeverin.mycommentscontentprovider", false);
			setSyncable("de.mirorix.alpregio.NaturparkBeverin.myconditionscontentprovider", false);
			setSyncable("de.mirorix.alpregio.NaturparkBeverin.mytourscontentprovider", false);
			setSyncable("de.mirorix.alpregio.NaturparkBeverin.mypurchasescontentprovider", false);
			removeAccount(MyApplication.getAppContext(), getAccount());
		}
	}

	public static void requestFullSync()
	{
		if (!isSyncing())
		{
			final Bundle extras = new Bundle();
			// All five requests share one start timestamp. requestSync copies the bundle before
			// adding its own keys, so this shared bundle stays unchanged.
			extras.putLong("sync_start_timestamp", System.currentTimeMillis());

			requestSync(SyncDirection.ALL, "de.mirorix.alpregio.NaturparkBeverin.basketcontentprovider", extras);
			requestSync(SyncDirection.ALL, "de.mirorix.alpregio.NaturparkBeverin.mycommentscontentprovider", extras);
			requestSync(SyncDirection.ALL, "de.mirorix.alpregio.NaturparkBeverin.myconditionscontentprovider", extras);
			requestSync(SyncDirection.ALL, "de.mirorix.alpregio.NaturparkBeverin.mytourscontentprovider", extras);
			requestSync(SyncDirection.ALL, "de.mirorix.alpregio.NaturparkBeverin.mypurchasescontentprovider", extras);
		}
		else
		{
			Logger.info(SyncManager.class, "synchronizing still in progress");
		}
	}

	public static boolean isSyncActive(String authority)
	{
		Set<String> authorities = new HashSet<>();
		authorities.add(authority);
		return anySyncActive(authorities);
	}

	public static boolean isSyncing()
	{
		Set<String> authorities = new HashSet<>();
		authorities.add("de.mirorix.alpregio.NaturparkBeverin.basketcontentprovider");
		authorities.add("de.mirorix.alpregio.NaturparkBeverin.mycommentscontentprovider");
		authorities.add("de.mirorix.alpregio.NaturparkBeverin.myconditionscontentprovider");
		authorities.add("de.mirorix.alpregio.NaturparkBeverin.mytourscontentprovider");
		authorities.add("de.mirorix.alpregio.NaturparkBeverin.mypurchasescontentprovider");
		return anySyncActive(authorities);
	}

	private static boolean anySyncActive(Set<String> authorities)
	{
		boolean active = false;
		Account account = getAccount();
		// With no account nothing can be syncing, so the result is false.
		if (account != null)
		{
			for (String authority : authorities)
			{
				if (ContentResolver.isSyncActive(account, authority))
				{
					active = true;
					break;
				}
			}
		}
		return active;
	}

	private static synchronized void registerStatusListener()
	{
		// The null check keeps at most one listener registered across repeated forced requests.
		if (statusHandle == null)
		{
			statusHandle = ContentResolver.addStatusChangeListener(
					ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, new SyncStatusObserver()
					{

						@Override
						public void onStatusChanged(int which)
						{
							// Once nothing is active, the force flag is reset and the listener
							// removes itself. Re-checking the handle under the class lock stops it
							// from being removed twice.
							if (!isSyncing())
							{
								Session.getInstance().setForceSync(false);
								synchronized (SyncManager.class)
								{
									if (statusHandle != null)
									{
										ContentResolver.removeStatusChangeListener(statusHandle);
										statusHandle = null;
									}
								}
							}
						}
					});
		}
	}

	protected static void requestSync(SyncDirection direction,
	                                  String authority, Bundle extras)
	{
		final boolean forceSync = Session.getInstance().isForceSync();
		// Example: logged in and on mobile data with mobile sync disallowed, the sync runs only if
		// forceSync is set. Otherwise the authority is marked pending.
		if (Session.getInstance().isLoggedIn() && NetworkState.isConnected()
				&& (NetworkState.isWifi() || Session.getInstance().isMobileSyncAllowed() || forceSync))
		{

			if (extras == null)
			{
				extras = new Bundle();
			}
			else
			{
				extras = new Bundle(extras);
			}

			// The manual and expedited flags ask the framework to run the sync now, ignoring
			// backoff and settings. sync_mode carries the direction name, such as ALL.
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
			extras.putString("sync_mode", direction.name());
			ContentResolver.requestSync(getAccount(), authority, extras);

			if (forceSync)
			{
				registerStatusListener();
			}
		}
		else
		{
			Session.getInstance().setSyncPending(authority, true);
		}
	}

	protected static void requestSync(SyncDirection direction, String authority)
	{
		requestSync(direction, authority, null);
	}

	public static void cancelAllSync()
	{
		// A null authority cancels syncs for every authority of the account.
		ContentResolver.cancelSync(getAccount(), null);
	}

	private static void setSyncable(String authority, boolean syncable)
	{
		final Account account = getAccount();
		// Running syncs are cancelled before the authority is marked not syncable.
		if (!syncable)
		{
			ContentResolver.cancelSync(account, authority);
		}
		ContentResolver.setIsSyncable(account, authority, syncable ? 1 : 0);
	}

	private static Account getAccount()
	{
		return Session.getInstance().getAccount();
	}

	private static void addAccount(Context context, Account account)
	{
		AccountManager.get(context).addAccountExplicitly(account, null, null);
	}

	@SuppressLint("NewApi")
	private static void removeAccount(Context context, Account account)
	{
		AccountManager accountManager = AccountManager.get(context);
		// Below API 22 the three-argument removeAccount is used. From Lollipop MR1 on, the
		// four-argument form is used with a null Activity.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
		{
			accountManager.removeAccount(account, null, null);
		}
		else
		{
			accountManager.removeAccount(account, null, null, null);
		}
	}
}
