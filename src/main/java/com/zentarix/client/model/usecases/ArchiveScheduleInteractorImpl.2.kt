package com.zentarix.client.model.usecases

import java.util.concurrent.TimeUnit

/**
 * Subtracted from a day below: 86_400_000 − 1_000 = 86_399_000 ms.
 */
private val oneSecond = TimeUnit.SECONDS.toMillis(1)

/**
 * Максимальная длительность дня в мс
 */
private val dayInMillis = TimeUnit.DAYS.toMillis(1) - oneSecond
