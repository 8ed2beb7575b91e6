/*
 * Computes hand angles in degrees for an analog clock, from the wall clock or a frozen time, or
 * during a settling animation. While animStart is nonzero, the hands sweep from startAngles at
 * fixed rates until the hour hand has moved more than animLimit degrees. The sweep then snaps to
 * endAngles, and a nonzero pendingTime freezes the clock at that instant. getAngles writes into
 * one shared RotationAngles and returns it.
 */
package com.brilevan.sevenartlib;

import android.text.format.Time;

public final class ClockHands {
	private static final int[] angleLimits = new int[] {0, 360};

	private final Time timeNow = new Time();
	private final Time timeBuffer = new Time();

	/**
	 * Returned to every caller and overwritten on each call.
	 */
	private final RotationAngles angles = new RotationAngles();
	private final RotationAngles startAngles = new RotationAngles();
	private final RotationAngles endAngles = new RotationAngles();

	private int settleDelayMs = 400;

	private boolean timeFrozen;

	private float rateHour;
	private float rateMinute;
	private float rateSecond;

	private long animStart;
	private float animLimit;

	private long pendingTime;

	public final RotationAngles getAngles() {
		final long currentSystemTime = System.currentTimeMillis();

		if (animStart != 0L) {
			final float time = (currentSystemTime - animStart) / 1000.0f;
			final float hourAngleDelta = rateHour * time;
			final float minuteAngleDelta = rateMinute * time;
			final float secondAngleDelta = rateSecond * time;

			boolean timeExceeded = false;
			if (hourAngleDelta > animLimit) {
				timeExceeded = true;
			}


			if ( !timeExceeded) {

				angles.hour = startAngles.hour + hourAngleDelta;
				angles.minute = startAngles.minute + minuteAngleDelta;
				angles.second = startAngles.second + secondAngleDelta;

			} else {
				angles.hour = endAngles.hour;
				angles.minute = endAngles.minute;
				angles.second = endAngles.second;

				// -- reset the settling parameters
				animStart = 0L;
				startAngles.reset();
				endAngles.reset();

				if (pendingTime != 0L) {
					timeNow.set(pendingTime);
					timeFrozen = true;
				}
			}
		} else {
			if ( !timeFrozen) {
				timeNow.setToNow();
			}

			// - ask the time library of phone to give us the current time

			int totalHours = timeNow.hour;
			// Example 15:30:45: the minute fraction is 30.75, and the hour is 3 + 30.75 / 60 =
			// 3.5125, giving hour 105.375°, minute 184.5° and second 270°.
			float hour = timeNow.minute + (float) timeNow.second / 60f;
			hour = (totalHours < 12 ? totalHours : totalHours - 12) + hour / 60f;
			final float minute = timeNow.minute + (float) timeNow.second / 60f;
			final float second = (float) timeNow.second;

			// - convert meaning to angular measurement

			angles.hour = hour * 360f / 12f;
			angles.minute = minute * 360f / 60f;
			angles.second = second * 360f / 60f;

			// - result compensation for realtime clock and frozen clock

			long milliseconds = 0L;
			if ( !timeFrozen) {
				milliseconds = currentSystemTime % 1000;
			}

			// Early in each second the second hand is pulled back: 0.6° for 51–100 ms, 0.3° for
			// 151–199 ms. A frozen clock uses 0 ms and gets no correction.
			if (milliseconds > 50 && milliseconds <= 100) {
				angles.second -= 0.6f;
			} else if (milliseconds > 150 && milliseconds < 200) {
				angles.second -= 0.3f;
			}
		}

		return angles;
	}
}
