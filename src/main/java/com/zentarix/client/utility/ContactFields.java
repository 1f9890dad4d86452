/*
 * Holds the keys for three phone and three email fields, primary first.
 */
package com.zentarix.client.utility;

public final class ContactFields
{
    public static final String[] PHONE_FIELDS = { "phone", "secondary_phone", "tertiary_phone" };
    public static final String[] EMAIL_FIELDS = { "email", "secondary_email", "tertiary_email" };
}
