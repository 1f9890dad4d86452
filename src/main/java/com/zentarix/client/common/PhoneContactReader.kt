/*
 * Queries the contacts provider for phone-number data rows and returns them as briefs sorted by
 * name, then by number.
 */
package com.zentarix.client.common

import android.content.Context
import android.provider.ContactsContract
import app.archive.PhoneNumberBrief

object PhoneContactReader {
	
	private val CONTACT_PROJECTION : Array<String> = arrayOf(
		ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
		ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
		ContactsContract.CommonDataKinds.Phone.NUMBER
	)
	
	@JvmStatic
	fun loadPhoneContacts(ctx : Context) : List<PhoneNumberBrief> {
		// Only phone-mimetype rows are selected, so a contact with several numbers yields one
		// brief per number.
		ctx.contentResolver.query(
			ContactsContract.Data.CONTENT_URI,
			CONTACT_PROJECTION,
			"mimetype == 'vnd.android.cursor.item/phone_v2'",
			null,
			null
		)?.use { cur ->
			// We interested in contact ID, display name and one of the numbers
			return generateSequence {
				// The sequence ends when the cursor runs out; column indexes 0, 1 and 2 follow the
				// order of CONTACT_PROJECTION.
				if (!cur.moveToNext()) {
					return@generateSequence null
				} else {
					return@generateSequence PhoneNumberBrief(
						cur.getLong(0),
						cur.getString(1),
						cur.getString(2)
					)
				}
			}.toList().sortedWith(compareBy(ContactNameSelector, ContactNumberSelector))
		}
		// Reached only when query returns null; otherwise the use block returns directly and
		// closes the cursor.
		return emptyList()
	}
	
	/**
	 * These are key selectors for compareBy, where ties on name are broken by number.
	 */
	private object ContactNameSelector : (PhoneNumberBrief) -> Comparable<*> {
		override fun invoke(brief: PhoneNumberBrief): String {
			return brief.name
		}
	}
	
	private object ContactNumberSelector : (PhoneNumberBrief) -> Comparable<*> {
		override fun invoke(brief: PhoneNumberBrief): String {
			return brief.number
		}
	}
	
}
