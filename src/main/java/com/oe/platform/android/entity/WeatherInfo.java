package com.oe.platform.android.entity;

/**
 * The weather service's answer as Gson maps it (WeatherApi): the current reading.
 */
public class WeatherInfo {
    public Current current;
    public Aqi aqi;

    public static class Current {
        public Reading temperature;
        public Reading humidity;
        public String weather;
    }

    public static class Reading {
        public String value;
        public String unit;
    }

    /** The air-quality part; brandInfo names the data's provider (EnvDataPagerAdapter). */
    public static class Aqi {
        public BrandInfo brandInfo;
    }

    public static class BrandInfo {
        public java.util.List<Brand> brands;
    }

    public static class Brand {
        public Names names;
    }

    public static class Names {
        public String zh_CN;
        public String en_US;
    }
}
