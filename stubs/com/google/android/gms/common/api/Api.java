/*
 * Stand-in for Google Play services' Api token (the Play Games client is not served here): names
 * an API that a GoogleApiClient is built for.
 */
package com.google.android.gms.common.api;

public final class Api {
	final String name;

	public Api(String name) {
		this.name = name;
	}
}
