/*
 * Exposes the current app user credentials through a single read-only getter.
 */
package com.zentarix.client.common;

public interface CredentialsHolder {

    AppUserCredentials getCredentials();
}
