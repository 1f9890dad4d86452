package com.zentarix.sdk.logger;

/**
 * Enum of supported platforms for logging
 */

public enum LogPlatform {
    /**
     * Keeps this exact spelling; renaming the constant changes its name().
     */
    ROBOELECTRIC,
    ANDROID
}
