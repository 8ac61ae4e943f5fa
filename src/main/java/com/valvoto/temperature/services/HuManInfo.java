package com.valvoto.temperature.services;

/** One sensor reading. */
public class HuManInfo {
    public int status;
    public float temp;
    public float ambientTemp;
    public long time;
    /** Set when the reading becomes a shown result. */
    public Float result;
    /** Set when the variance was added to the result. */
    public Float variance;
}
