/*
 * Gives one shared access point to session state in the private "session" preferences: the account
 * built from the stored user name, the force-sync and mobile-sync flags, and a pending flag per
 * provider authority. No value is cached here; each call reads the preferences again.
 * getSyncStatusText folds the pending flags of the given authorities into one status text.
 */
package de.mirorix.application;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;

import de.mirorix.alpregio.NaturparkBeverin.R;

import java.util.Collection;

/**
 * The signed-in user and the sync settings, kept in the app's preferences. The sign-in, which is
 * not part of this app, stores the user name under "username".
 */
public class Session
{
	private static final Session INSTANCE = new Session();

	public static Session getInstance()
	{
		return INSTANCE;
	}

	private static SharedPreferences preferences()
	{
		return MyApplication.getAppContext().getSharedPreferences("session", Context.MODE_PRIVATE);
	}

	public boolean isLoggedIn()
	{
		return getAccount() != null;
	}

	public Account getAccount()
	{
		final String userName = preferences().getString("username", null);
		// With no stored user name there is no account, and isLoggedIn is false. The account type
		// is fixed, so SyncManagerTest's ACCOUNT equals the one built from "wanderer".
		return userName == null ? null : new Account(userName, "de.mirorix.alpregio.NaturparkBeverin");
	}

	public boolean isForceSync()
	{
		return preferences().getBoolean("force_sync", false);
	}

	public void setForceSync(boolean forceSync)
	{
		preferences().edit().putBoolean("force_sync", forceSync).apply();
	}

	public boolean isMobileSyncAllowed()
	{
		return preferences().getBoolean("mobile_sync_allowed", false);
	}

	public void setSyncPending(String authority, boolean pending)
	{
		preferences().edit().putBoolean("sync_pending_" + authority, pending).apply();
	}

	public String getSyncStatusText(Context context, Collection<String> authorities)
	{
		for (String authority : authorities)
		{
			// The first pending authority decides the result. An empty collection, or no pending
			// flag at all, gives the synced text.
			if (preferences().getBoolean("sync_pending_" + authority, false))
			{
				return context.getString(R.string.SynchronisierungAusstehend);
			}
		}
		return context.getString(R.string.Synchronisiert);
	}
}
