package com.valvoto.temperature.http;

/** Upload settings, set from the config file. */
public class AppHttpConsts {
    public static String URL_UPLOAD = "";
    public static String FIELD_TEMP = "";
    public static String FIELD_NAME = "";
    public static String FIELD_CONTACT = "";
    public static String FIELD_KEYCODE = "";
    public static String KEYCODE = "";
}
