/*
 * Wraps one content provider authority string, which BaseSync.startSync passes on to SyncManager.
 */
package de.mirorix.sync;

public class ProviderAuthority
{
	private final String authority;

	public ProviderAuthority(String authority)
	{
		this.authority = authority;
	}

	public String getAuthority()
	{
		return authority;
	}
}
