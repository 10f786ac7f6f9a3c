package com.zentetor.consumer.fx.utils;

/**
 * Whole-degree temperature conversion, rounded to the nearest degree.
 */
public class Converter {

    public static int convertToCelsius(int fahrenheit) {
        // 100 °F: 68 * 5 = 340, / 9 = 37.8, rounded to 38.
        return Math.round((fahrenheit - 32) * 5 / 9f);
    }

    public static int convertToFahrenheit(int celsius) {
        return Math.round(celsius * 9 / 5f + 32);
    }
}
