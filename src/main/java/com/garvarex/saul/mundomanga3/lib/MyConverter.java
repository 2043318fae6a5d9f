package com.garvarex.saul.mundomanga3.lib;

public class MyConverter {

    /**
     * 12.0 gives "12" and 12.5 gives "12.5". The result always parses back with
     * Double.parseDouble (no locale separators).
     */
    public static String doubleToStringNoZeroDecimals(double number) {
        if (number == (long) number) {
            return String.valueOf((long) number);
        }
        return String.valueOf(number);
    }
}
