package com.outdooractive.framework.util;

/**
 * Stand-in for the string helpers of a framework library that no registry serves; holds only what
 * this project calls.
 */
public class StringUtils
{
	public static boolean equals(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}
}
