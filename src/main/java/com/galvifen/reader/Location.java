/*
 * Holds a span as integer startTime and endTime fields.
 */
package com.galvifen.reader;

public class Location {
	public int startTime;
	public int endTime;
}
