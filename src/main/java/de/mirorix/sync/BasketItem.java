package de.mirorix.sync;

/**
 * A basket with its content ids and the content ids added or removed since the last sync, each a
 * string as stored in the basket provider.
 */
public class BasketItem extends SyncItem
{
	/**
	 * These are kept as opaque strings. SyncHelpersTest stores "1,2", but nothing in this class
	 * parses them.
	 */
	private String contentIds;
	private String newContentIds;
	private String removedContentIds;

	public String getContentIds()
	{
		return contentIds;
	}

	public void setContentIds(String contentIds)
	{
		this.contentIds = contentIds;
	}

	public String getNewContentIds()
	{
		return newContentIds;
	}

	public void setNewContentIds(String newContentIds)
	{
		this.newContentIds = newContentIds;
	}

	public String getRemovedContentIds()
	{
		return removedContentIds;
	}

	public void setRemovedContentIds(String removedContentIds)
	{
		this.removedContentIds = removedContentIds;
	}
}
