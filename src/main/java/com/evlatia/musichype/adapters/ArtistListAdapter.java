/*
 * Declares an adapter class that has no fields or methods.
 */
package com.evlatia.musichype.adapters;

public class ArtistListAdapter {
}
