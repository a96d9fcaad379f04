/*
 * Checks Utilities' elapsed-time text and progress percentage.
 */
package com.calteza.quranicstoriesinurdu;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilitiesTest {

	@Test
	public void timerShowsHoursOnlyFromAnHourAndPercentageIsZeroWithoutATotal() {
		Utilities utility = new Utilities();
		// 65999 ms is 65 s with the remainder dropped, so 1 min 5 s with no hour field.
		assertEquals("1:05", utility.milliSecondsToTimer(65999));
		assertEquals("1:02:03", utility.milliSecondsToTimer(3723000));
		// A zero total gives 0 instead of dividing by it.
		assertEquals(0, utility.getProgressPercentage(500, 0));
		assertEquals(100, utility.getProgressPercentage(3000, 3000));
	}
}
