/*
 * Formats a millisecond duration as compact signed text, such as +1d1h1m1s1ms, and prints it to a
 * PrintWriter. formatDuration splits the value into days, hours, minutes, seconds and milliseconds
 * and writes them through appendComponent into one static char buffer. When a field length is
 * given, measureComponent first sums the widths so the text can be right-aligned with spaces.
 * printDurationPadded holds LOCK while formatting and printing, since every call reuses the
 * buffer.
 */
package util;

import java.io.PrintWriter;

public final class DurationFormatter {
    /**
     * Replaced with a larger array when a field length exceeds it; it is only read and written
     * inside printDurationPadded's lock.
     */
    private static char[] buffer = new char[24];
    private static final Object LOCK;

    static {
        LOCK = new Object();
    }

    // Width of one component including its suffix, or 0 when the component is left out.
    private static int measureComponent(int result, int space, boolean zeroPadding, int paddingAmount) {
        // For example, result 5 with zero padding to 2 fails the one-digit test because the
        // padding is not below 2, giving space + 2. Result 0 without zero padding gives 0, so an
        // omitted unit takes no width.
        if (result <= 99 && (!zeroPadding || paddingAmount < 3)) {
            if (result <= 9 && (!zeroPadding || paddingAmount < 2)) {
                if (!zeroPadding && result <= 0) {
                    return 0;
                }
                return space + 1;
            }
            return space + 2;
        }
        return space + 3;
    }

    /**
     * A start of 0 prints "--"; otherwise it prints start minus end, so a start after end gives a
     * + sign.
     */
    public static void printRange(long start, long end, PrintWriter pw) {
        if (start == 0) {
            pw.print("--");
        } else {
            printDurationPadded(start - end, pw, 0);
        }
    }

    public static void printDuration(long duration, PrintWriter pw) {
        printDurationPadded(duration, pw, 0);
    }

    public static void printDurationPadded(long duration, PrintWriter pw, int fieldLen) {
        synchronized (LOCK) {
            int length = formatDuration(duration, fieldLen);
            pw.print(new String(buffer, 0, length));
        }
    }

    // Writes the duration into the shared buffer and returns the number of characters written.
    private static int formatDuration(long duration, int fieldLen) {
        if (buffer.length < fieldLen) {
            buffer = new char[fieldLen];
        }
        char[] buf = buffer;
        // Zero prints as a bare "0", with no sign and no unit, left-padded to the field length.
        if (duration == 0) {
            int pos = 0;
            int spaces = fieldLen - 1;
            while (spaces > 0) {
                buf[pos] = ' ';
                pos++;
                spaces--;
            }
            buf[pos] = '0';
            return pos + 1;
        }
        char prefix;
        if (duration > 0) {
            prefix = '+';
        } else {
            duration = -duration;
            prefix = '-';
        }
        // The sign is split off first so the units below work on a non-negative value; 90061001
        // splits into 1 day, 1 hour, 1 minute, 1 second and 1 millisecond.
        int millis = (int) (duration % 1000);
        int seconds = (int) Math.floor(duration / 1000);
        int days;
        if (seconds >= 86400) {
            days = seconds / 86400;
            seconds -= 86400 * days;
        } else {
            days = 0;
        }
        int hours;
        if (seconds >= 3600) {
            hours = seconds / 3600;
            seconds -= hours * 3600;
        } else {
            hours = 0;
        }
        int minutes;
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds -= minutes * 60;
        } else {
            minutes = 0;
        }
        int pos;
        // The width sum mirrors the appends below; the millisecond space of 2 covers "ms" and the
        // final +1 counts the sign. For 1500 with fieldLen 10, the sum is 2 + 5 + 1 = 8, so two
        // spaces lead to "  +1s500ms".
        if (fieldLen != 0) {
            int length = measureComponent(days, 1, false, 0);
            length += measureComponent(hours, 1, length > 0, 2);
            length += measureComponent(minutes, 1, length > 0, 2);
            length += measureComponent(seconds, 1, length > 0, 2);
            length += measureComponent(millis, 2, true, length > 0 ? 3 : 0) + 1;
            pos = 0;
            // Left-pad with spaces up to the requested field length.
            for (; length < fieldLen; length++) {
                buf[pos] = ' ';
                pos++;
            }
        } else {
            pos = 0;
        }
        buf[pos] = prefix;
        pos++;
        int start = pos;
        // Zero padding applies only with a field length and only after an earlier unit was
        // written: 1005 prints "+1s5ms" unpadded but "+1s005ms" padded.
        boolean zeroPad = fieldLen != 0;
        pos = appendComponent(buf, days, 'd', pos, false, 0);
        pos = appendComponent(buf, hours, 'h', pos, pos != start, zeroPad ? 2 : 0);
        pos = appendComponent(buf, minutes, 'm', pos, pos != start, zeroPad ? 2 : 0);
        pos = appendComponent(buf, seconds, 's', pos, pos != start, zeroPad ? 2 : 0);
        pos = appendComponent(buf, millis, 'm', pos, true, zeroPad && pos != start ? 3 : 0);
        buf[pos] = 's';
        return pos + 1;
    }

    // Writes the amount followed by its unit at pos and returns the position after it.
    private static int appendComponent(char[] buf, int amount, char unit, int pos, boolean mustAdd, int zeroPad) {
        // A zero unit is skipped unless mustAdd is set. A written hundreds digit makes start
        // differ from pos, which forces the tens digit, so 105 prints as 105, not 15.
        if (mustAdd || amount > 0) {
            int start = pos;
            if (mustAdd && zeroPad >= 3 || amount > 99) {
                int hundreds = amount / 100;
                buf[pos] = (char) (hundreds + '0');
                pos++;
                amount -= hundreds * 100;
            }
            if (mustAdd && zeroPad >= 2 || amount > 9 || start != pos) {
                int tens = amount / 10;
                buf[pos] = (char) (tens + '0');
                pos++;
                amount -= tens * 10;
            }
            buf[pos] = (char) (amount + '0');
            buf[pos + 1] = unit;
            pos += 2;
        }
        return pos;
    }
}
