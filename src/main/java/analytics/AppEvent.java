/*
 * Declares a fixed set of event constants, with no fields or behaviour.
 */
package analytics;

public enum AppEvent {
    CAMERA_CONNECTION_QR,
    CAMERA_CONNECTION_ETHERNET,
    REGISTER,
    FCM_SUBSCRIBE_STARTED,
    FCM_SUBSCRIBE,
    FCM_SUBSCRIBE_ON_SERVER,
    FCM_UNSUBSCRIBE,
    PUSH_RECEIVED
}
