package com.valvoto.temperature;

public class AppConfig {
    /** The config file that serial reads at start; its logs go to the same folder. */
    public static final String PATHFILE = "/sdcard/temperature/config.json";
}
