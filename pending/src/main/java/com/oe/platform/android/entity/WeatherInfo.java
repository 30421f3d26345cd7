package com.oe.platform.android.entity;

/**
 * The weather service's answer as Gson maps it (WeatherApi): the current reading.
 */
public class WeatherInfo {
    public Current current;

    public static class Current {
        public Reading temperature;
        public Reading humidity;
        public String weather;
    }

    public static class Reading {
        public String value;
        public String unit;
    }
}
