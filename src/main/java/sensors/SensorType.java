/*
 * Enum of the two detector kinds, each tied to its own settings screen.
 */
package sensors;

/**
 * The camera's detectors that the camera settings screen lists, each with its own settings
 * screen.
 */
public enum SensorType {
    MOTION_DETECTOR,
    SOUND_DETECTOR
}
