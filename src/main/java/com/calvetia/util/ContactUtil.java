/*
 * Looks up every phone number stored for one contact by querying the contacts provider's phone
 * rows that match its contact ID and reading each row's number column.
 */
package com.calvetia.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

public final class ContactUtil {

	public static List<String> getContactPhoneNumber(Context context, String contactId) {
		List<String> phoneNumbers = new ArrayList<String>();
		String selection = Phone.CONTACT_ID + "=?";
		String[] selectionArgs = new String[] {contactId};
		Cursor cur = context.getContentResolver().query(Phone.CONTENT_URI, null, selection, selectionArgs, null);
		
		// The finally block closes the cursor even when reading a row throws; a contact ID with no
		// phone rows yields an empty list.
		try {
			while (cur.moveToNext()) {
				String phoneNumber = cur.getString(cur.getColumnIndex(Phone.NUMBER));
				phoneNumbers.add(phoneNumber);
			}
		} finally {
			if (!cur.isClosed()) {
				cur.close();
			}
		}

		return phoneNumbers;
	}
}
