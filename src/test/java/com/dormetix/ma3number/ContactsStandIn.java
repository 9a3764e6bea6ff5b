// Stand-in for the device's contacts provider, which Robolectric lacks: it answers PhoneLookup
// queries from the rows that a test gives.
package com.dormetix.ma3number;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

public class ContactsStandIn extends ContentProvider {

	/**
	 * The map is static and start only adds to it. Nothing here removes a contact.
	 */
	private static final Map<String, String> names = new HashMap<String, String>();

	/** Registers the provider with one contact: number and display name. */
	static void start(String number, String name) {
		names.put(number, name);
		// It is registered under the contacts authority, so PhoneLookup queries reach this class.
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME });
		// The last path segment of a PhoneLookup URI is the number. The match is exact, so
		// "+15551234" does not find "5551234".
		String name = names.get(uri.getLastPathSegment());
		if (name != null) {
			cursor.addRow(new Object[] { name });
		}
		// An unknown number gives an empty cursor with the column, never null.
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
