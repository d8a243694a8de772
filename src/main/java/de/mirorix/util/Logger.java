/*
 * Writes info messages to logcat, tagged with the simple class name of the source.
 */
package de.mirorix.util;

import android.util.Log;

public class Logger
{
	public static void info(Class<?> source, String message)
	{
		Log.i(source.getSimpleName(), message);
	}
}
