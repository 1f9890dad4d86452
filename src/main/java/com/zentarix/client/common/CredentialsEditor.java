/*
 * Extends the read-only credentials holder with a setter that replaces them.
 */
package com.zentarix.client.common;

public interface CredentialsEditor extends CredentialsHolder {

    void setCredentials(AppUserCredentials credentials);
}
