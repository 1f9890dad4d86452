/*
 * Memberless marker interface; types implement it only to be recognised by type.
 */
package com.zentarix.client.common;

public interface Tagged {
}
