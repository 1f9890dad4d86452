package com.zentarix.client.ui.wizard.utils

/** How a camera's connection is changed: it picks the first screen of camera_wifi_reconnection_flow. */
enum class ChangeConnectionMethod {
    /** From Ethernet to Wi-Fi. */
    ETHERNET_WIFI,

    /** From one Wi-Fi network to another. */
    WIFI_WIFI,

    /** Back to a network after the camera lost it, through the cable. */
    RECONNECT,
}
