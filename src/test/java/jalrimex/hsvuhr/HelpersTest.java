/*
 * Checks Helpers' date logic against a frozen clock: which logo a calendar day selects, and how
 * the elapsed time is split into zero-padded fields.
 */
package jalrimex.hsvuhr;

import static jalrimex.hsvuhr.MainActivityTest.fixNow;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@After
	public void resetClock() {
		DateTimeUtils.setCurrentMillisSystem();
	}

	@Test
	public void logoFollowsTheSeasonalDates() {
		// Each row is month, day and expected drawable, and each seasonal day is paired with a
		// neighbour outside its range, so both boundaries are pinned.
		int[][] cases = {
				{12, 5, R.drawable.hsv}, {12, 6, R.drawable.hsvsanta}, {12, 26, R.drawable.hsvsanta},
				{12, 27, R.drawable.hsv}, {12, 31, R.drawable.hsvparty}, {1, 1, R.drawable.hsvparty},
				{1, 2, R.drawable.hsv}, {2, 14, R.drawable.hsvlove}, {10, 31, R.drawable.hsvhalloween},
				{10, 30, R.drawable.hsv}};
		for (int[] c : cases) {
			fixNow(2026, c[0], c[1], 12, 0, 0);
			assertEquals(c[0] + "-" + c[1], c[2], Helpers.getLogoId());
		}
	}

	@Test
	public void timeIsSplitIntoPaddedUnitsSince1963Launch() {
		fixNow(2027, 8, 30, 17, 3, 4);
		// This is six days, three minutes and four seconds past the anniversary: days are padded
		// to three digits and the other fields to two.
		assertTime("64", "006", "00", "03", "04");
		// One second before the anniversary every unit is at its maximum.
		fixNow(2027, 8, 24, 16, 59, 59);
		assertTime("63", "364", "23", "59", "59");
	}

	private static void assertTime(String years, String days, String hours, String minutes, String seconds) {
		HashMap<String, String> time = Helpers.getFormatedHsvTime();
		assertEquals(years, time.get("years"));
		assertEquals(days, time.get("days"));
		assertEquals(hours, time.get("hours"));
		assertEquals(minutes, time.get("minutes"));
		assertEquals(seconds, time.get("seconds"));
	}
}
