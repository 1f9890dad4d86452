/*
 * Two-valued enum that tells NETWORK apart from CACHE as the place data came from.
 */
package com.zentarix.client.common.model;

public enum DataSource {
    NETWORK,
    CACHE
}
