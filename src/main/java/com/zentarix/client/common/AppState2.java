package com.zentarix.client.common;

/**
 * Представляет собой состояние приложения
 */
public enum AppState2 {
    CREATED,
    IN_FOREGROUND,
    IN_BACKGROUND,
    DESTORYING
}
