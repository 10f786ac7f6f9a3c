/*
 * A playback clock that advances from a base pts using a Timebase source and a speed factor.
 * setClock records a base value and the time it was set, and getClock extrapolates from them.
 * setClockSpeed first rebases to the current reading so a change of speed causes no jump.
 * syncToSlave copies another clock when this one is unset or drifts more than 1.0 from it.
 */
package com.dordatec.videoplayer;

public class StreamClock {

	// stream clock
	private double mSpeed;
	private double mLastUpdated;
	private boolean mPaused;
	private int mSerial;
	private double mPts; // clock base
	private double mPtsDrift; // clock base minus the time it was last updated at

	private StreamManagerSegmentContext mContext;

	private Timebase mTimebase;

	/**
	 * Worked example: set to 10 at time 100 gives a drift of -90. At time 104 with speed 1 it
	 * reads -90+104 = 14, and with speed 0.5 it reads 14 - 4*0.5 = 12. With no timebase, the time
	 * used is 0.
	 */
	double getClock() {
		double res;

		if (mPaused) {
			res = mPts;
		} else {
			double clockTS = 0;
			if (mTimebase != null) {
				clockTS = mTimebase.getCurrentTimeStamp();
			}

			res = mPtsDrift + clockTS - (clockTS - mLastUpdated) * (1.0 - mSpeed);
		}

		return res;
	}

	public int getSerial() {
		return mSerial;
	}

	/**
	 * pts is scaled by the timebase before the drift is taken, so the drift is in time units while
	 * dTime is not scaled.
	 */
	public void setClockAt(double pts, int serial, double dTime, StreamManagerSegmentContext context) {
		mPts = pts;
		mLastUpdated = dTime;
		mSerial = serial;
		mContext = context;

		if (mTimebase != null) {
			mPts *= mTimebase.getTimebase();
		}
		mPtsDrift = mPts - dTime;
	}

	public void setClock(double pts, int serial, StreamManagerSegmentContext context) {
		double time = (mTimebase != null) ? mTimebase.getCurrentTimeStamp() : 0;
		setClockAt(pts, serial, time, context);
	}

	// Sets the clock from a value already in time units, so no timebase scaling is applied.
	private void setClockInTimeUnits(double clock, int serial, StreamManagerSegmentContext context) {
		double time = (mTimebase != null) ? mTimebase.getCurrentTimeStamp() : 0;
		mPts = clock;
		mLastUpdated = time;
		mSerial = serial;
		mContext = context;
		mPtsDrift = mPts - time;
	}

	/**
	 * Rebasing at the current reading makes the old speed apply only up to now, so the new speed
	 * takes effect from here.
	 */
	public void setClockSpeed(double speed) {
		setClockInTimeUnits(getClock(), mSerial, null);
		mSpeed = speed;
	}

	void initClock(int serial, Timebase timebase, StreamManagerSegmentContext context) {
		mSpeed = 1.0;
		mPaused = false;
		mTimebase = timebase;
		// NaN marks the clock as unset, and serial -1 marks it as unsynced.
		setClock(Double.NaN, -1, context);
	}

	void syncToSlave(StreamClock slave) {
		double clock = getClock();
		double slaveClock = slave.getClock();

		// The clock adopts the slave's value when this clock is NaN and the slave is not, or when
		// they differ by more than 1.0. If the slave is NaN, the comparison is false and nothing
		// changes.
		if ((!Double.isNaN(slaveClock) && Double.isNaN(clock)) || Math.abs(clock - slaveClock) > 1.0) {
			setClockInTimeUnits(slaveClock, slave.getSerial(), slave.mContext);
		}
	}

	public StreamManagerSegmentContext getContext() {
		return mContext;
	}
}
