package com.calteza.quranicstoriesinurdu;

public class Utilities {

	/**
	 * Formats a time as "m:ss", or "h:mm:ss" from an hour on.
	 */
	public String milliSecondsToTimer(long milliseconds) {
		// Sub-second remainders are dropped. For example, 3,725,999 ms gives "1:02:05" and 65,000
		// ms gives "1:05".
		long seconds = milliseconds / 1000;
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;
		seconds = seconds % 60;
		if (hours > 0)
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		return String.format("%d:%02d", minutes, seconds);
	}

	/**
	 * The position as a percentage of the total, from 0 to 100; 0 when the total is 0.
	 */
	public int getProgressPercentage(long currentDuration, long totalDuration) {
		if (totalDuration <= 0)
			return 0;
		// Multiplying before dividing keeps the precision; for example, 1000 of 3000 gives 33.
		return (int) (currentDuration * 100 / totalDuration);
	}
}
