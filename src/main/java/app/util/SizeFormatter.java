/*
 * Formats a byte count as a short string in steps of 1024, with at most two decimals and unit
 * letters from B up to P.
 */
package app.util;

import java.text.DecimalFormat;

public class SizeFormatter {
    public static final DecimalFormat decimalFormat = new DecimalFormat("###0.##");
    public static final String[] units;

    static {
        new DecimalFormat("###0.00");
        units = new String[]{"B", "K", "M", "G", "T", "P"};
    }

    public static String formatSize(final long sizeInBytes) {
        if (sizeInBytes <= 0L) {
            return "0";
        }

        final double sizeNum = sizeInBytes;
        // The unit index is the floor of log base 1024: 1536 gives 1.06, index 1, and 1536/1024
        // prints as "1.5K", while 500 stays at index 0 as "500B"; the index is capped at P.
        int units_level = (int) (Math.log10(sizeNum) / Math.log10(1024.0));
        if (units_level >= units.length) {
            units_level = units.length - 1;
        }
        return decimalFormat.format(sizeNum / Math.pow(1024.0, units_level)) + units[units_level];
    }
}
