/*
 * Three motion modes: off, triggered by detection, or continuous.
 */
package com.zentarix.client.common.model;

public enum MotionMode {
    OFF,
    DETECTION,
    CONTINUOUS
}
