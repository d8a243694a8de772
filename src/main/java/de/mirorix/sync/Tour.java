/*
 * A SyncItem that also carries a tour title, which TourStore saves in its JSON under "title".
 */
package de.mirorix.sync;

public class Tour extends SyncItem
{
	private String title;

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
}
