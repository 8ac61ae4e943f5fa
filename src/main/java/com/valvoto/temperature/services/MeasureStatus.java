/*
 * Stages of a measurement: waiting, measuring, then showing the result.
 */
package com.valvoto.temperature.services;

public enum MeasureStatus {
    IDLE, MEASURING, SHOWINFO
}
