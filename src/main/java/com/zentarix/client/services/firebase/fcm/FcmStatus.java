/*
 * Two outcomes of the Firebase Cloud Messaging setup: ready or error.
 */
package com.zentarix.client.services.firebase.fcm;

public enum FcmStatus {
    READY,
    ERROR
}
