package com.zentarix.sdk.logger

/**
 * Базовый класс конфигурации логгера.
 */
sealed class LoggerConfigBase
