/*
 * Reports a timebase and a current timestamp, both as doubles.
 */
package com.dordatec.videoplayer;

public interface Timebase {

	public double	getTimebase();
	public double	getCurrentTimeStamp();

}
