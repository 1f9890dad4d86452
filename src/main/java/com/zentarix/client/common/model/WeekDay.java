/*
 * Seven weekday constants, Monday first, so ordinal 0 is MON and 6 is SUN.
 */
package com.zentarix.client.common.model;

public enum WeekDay {
    MON,
    TUE,
    WED,
    THU,
    FRI,
    SAT,
    SUN
}
