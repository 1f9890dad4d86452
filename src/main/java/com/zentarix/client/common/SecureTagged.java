/*
 * Memberless marker interface extending Tagged, so anything SecureTagged also counts as Tagged.
 */
package com.zentarix.client.common;

public interface SecureTagged extends Tagged {
}
