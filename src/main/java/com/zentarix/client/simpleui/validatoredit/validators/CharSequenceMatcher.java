/*
 * Tests whether a source text matches a query, within this package only.
 */
package com.zentarix.client.simpleui.validatoredit.validators;

interface CharSequenceMatcher {

    boolean matches(CharSequence sourceText, CharSequence query);
}
