/*
 * Stand-in for the Play Games player (the Play Games client is not served here).
 */
package com.google.android.gms.games;

public interface Player {
	String getDisplayName();
}
