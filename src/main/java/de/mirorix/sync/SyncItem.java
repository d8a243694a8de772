package de.mirorix.sync;

/**
 * An item that is synchronised between this device and the web: its local id, its web id and its
 * sync state ("new", "modified", "synchronized").
 */
public class SyncItem
{
	private String localId;
	private String webId;
	/**
	 * Null until set. BaseSync.updateItem treats any state other than "new" as changed.
	 */
	private String syncState;

	public String getLocalId()
	{
		return localId;
	}

	public void setLocalId(String localId)
	{
		this.localId = localId;
	}

	public String getWebId()
	{
		return webId;
	}

	public void setWebId(String webId)
	{
		this.webId = webId;
	}

	public String getSyncState()
	{
		return syncState;
	}

	public void setSyncState(String syncState)
	{
		this.syncState = syncState;
	}
}
