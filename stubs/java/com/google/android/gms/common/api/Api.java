/*
 * Stand-in for Google Play services' Api (com.google.android.gms.common.api), which can't be had
 * here: names an API a GoogleApiClient is built with; O is the type of its options.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
}
