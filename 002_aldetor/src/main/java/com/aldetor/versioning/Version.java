/*
 * Keeps three static version numbers and formats them as dotted text.
 */
package com.aldetor.versioning;

public class Version {
	public static int MAJOR = 2;
	public static int MINOR = 4;
	public static int BUILD = 2;

	public static String getVersionString() {
		// With 2, 4 and 2 this yields "2.4.2".
		return MAJOR + "." + MINOR + "." + BUILD;
	}
}
