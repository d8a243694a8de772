package de.mirorix.objects;

import java.util.UUID;

/**
 * Ids of objects of interest: ids made on this device begin with a fixed prefix, ids from the
 * web do not.
 */
public class Ooi
{
	private static final String LOCAL_ID_PREFIX = "local-";

	public static boolean isLocalId(String id)
	{
		// Null is never a local id.
		return id != null && id.startsWith(LOCAL_ID_PREFIX);
	}

	public static String newLocalId()
	{
		// For example, "local-" followed by the 36-character UUID text.
		return LOCAL_ID_PREFIX + UUID.randomUUID();
	}
}
