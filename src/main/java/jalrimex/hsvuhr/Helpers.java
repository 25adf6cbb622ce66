/*
 * Date and clock logic shared by the activity and the widget service. getLogoId picks a drawable
 * by today's device-local date. getHsvTime splits the time elapsed since a fixed Berlin-zone
 * instant into years, days, hours, minutes and seconds, and getFormatedHsvTime zero-pads those
 * parts as strings for the LCD-style display.
 */
package jalrimex.hsvuhr;

import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.LocalDate;
import org.joda.time.Minutes;
import org.joda.time.Seconds;
import org.joda.time.Years;

public class Helpers {
	// get Logo ID for specific time
	public static int getLogoId(){
		int logoId;
		LocalDate todayDate = new LocalDate();
		int todayYear = todayDate.getYear();
		LocalDate christmasStart = new LocalDate(todayYear, 12, 5);
		LocalDate christmasEnd = new LocalDate(todayYear, 12, 27);
		// Both bounds are exclusive, so the Santa logo shows from December 6 to December 26. The
		// later checks are reached only outside that span.
		if (todayDate.isAfter(christmasStart) && todayDate.isBefore(christmasEnd)) {
			logoId = R.drawable.hsvsanta;
		} else {
			LocalDate newYearsEve = new LocalDate(todayYear, 12, 31);
			LocalDate newYear = new LocalDate(todayYear, 1, 1);
			if (todayDate.equals(newYearsEve) || todayDate.equals(newYear)) {
				logoId = R.drawable.hsvparty;
			} else {
				LocalDate valentinesDay = new LocalDate(todayYear, 2, 14);
				if (todayDate.equals(valentinesDay)) {
					logoId = R.drawable.hsvlove;
				} else {
					LocalDate halloween = new LocalDate(todayYear, 10, 31);
					if (todayDate.equals(halloween)) {
						logoId = R.drawable.hsvhalloween;
					} else {
						logoId = R.drawable.hsv;
					}
				}
			}
		}
		return logoId;
	}

	// calculate and return time as hashmap
	public static HashMap<String, Integer> getHsvTime(){
		// define beginning of HSV clock launch
		DateTime hsvClockLaunch = new DateTime(1963, 8, 24, 17, 0, DateTimeZone
				.forID("Europe/Berlin"));
		DateTime now = new DateTime(DateTimeZone.forID("Europe/Berlin"));
		// create a hashmap for hsv time
		HashMap<String, Integer> hsvTime = new HashMap<String, Integer>();
		// calculate HSV time
		int years = Years.yearsBetween(hsvClockLaunch, now).getYears();
		hsvTime.put("years", years);
		// Each unit is measured from the launch moved forward by all larger units already counted,
		// so every part is a remainder. For a now exactly one year, one day, 1 h 30 min 15 s after
		// launch, years is 1, the start moves one year on, and the rest yields days 1, hours 1,
		// minutes 30 and seconds 15.
		hsvClockLaunch = hsvClockLaunch.plusYears(years);
		int days = Days.daysBetween(hsvClockLaunch, now).getDays();
		hsvTime.put("days", days);
		hsvClockLaunch = hsvClockLaunch.plusDays(days);
		int hours = Hours.hoursBetween(hsvClockLaunch, now).getHours();
		hsvTime.put("hours", hours);
		hsvClockLaunch = hsvClockLaunch.plusHours(hours);
		int minutes = Minutes.minutesBetween(hsvClockLaunch, now).getMinutes();
		hsvTime.put("minutes", minutes);
		hsvClockLaunch = hsvClockLaunch.plusMinutes(minutes);
		int seconds = Seconds.secondsBetween(hsvClockLaunch, now).getSeconds();
		hsvTime.put("seconds", seconds);

		return hsvTime;
	}

	public static HashMap<String, String> getFormatedHsvTime(){
		// get calculated HSV time
		HashMap<String, Integer> hsvTime = getHsvTime();
		// create a hashmap with formated values for clock-display
		HashMap<String, String> formatedHsvTime = new HashMap<String, String>();
		formatedHsvTime.put("years", String.format("%02d", hsvTime.get("years")));
		// Days take three digits because the remainder after whole years can reach 365. Padding
		// only widens, so 7 becomes "007", while a value wider than the pattern, such as 100
		// years, stays "100".
		formatedHsvTime.put("days", String.format("%03d", hsvTime.get("days")));
		formatedHsvTime.put("hours", String.format("%02d", hsvTime.get("hours")));
		formatedHsvTime.put("minutes", String.format("%02d", hsvTime.get("minutes")));
		formatedHsvTime.put("seconds", String.format("%02d", hsvTime.get("seconds")));
		return formatedHsvTime;
	}
}
