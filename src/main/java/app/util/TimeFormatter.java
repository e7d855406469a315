/*
 * Formats a count of seconds as a clock string, padding minutes and seconds to two digits and
 * leaving out the hours part when it is zero.
 */
package app.util;

public class TimeFormatter {

    public static String formatDuration(long seconds) {
        String secondsStr;
        long unitSeconds = seconds % 60;
        long unitMinutes = (seconds / 60) % 60;
        // Hours wrap at 24, so 3725 gives 1:02:05 and 90000 gives 1:00:00.
        long unitHours = (seconds / 3600) % 24;

        if (unitSeconds < 10) {
            secondsStr = "0" + unitSeconds;
        } else {
            secondsStr = unitSeconds + "";
        }

        String minutesString;
        if (unitMinutes < 10) {
            minutesString = "0" + unitMinutes;
        } else {
            minutesString = unitMinutes + "";
        }

        String hoursString = unitHours + "";

        if (unitHours > 0) {
            return hoursString + ":" + minutesString + ":" + secondsStr;
        } else {
            return minutesString + ":" + secondsStr;
        }

    }
}
