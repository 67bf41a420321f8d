/*
 * Adds a contact to the device contacts provider in two steps. createEmptyContact inserts a blank
 * raw contact and returns its id. Then insertContactDisplayName and insertContactPhoneNumber each
 * insert one data row linked to that id, so callers must check for the -1 id before adding rows.
 */
package com.zenvodor.retailx.Helpers;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsHelper
{
    public static long createEmptyContact(Activity activity)
    {
        ContentValues values = new ContentValues();
        Uri resultUri = activity.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
        if (resultUri != null)
        {
            // parseId reads the new raw contact's id from the last path segment of the returned
            // URI.
            return ContentUris.parseId(resultUri);
        }
        else
            return -1;
    }

    public static void insertContactDisplayName(Uri addContactsUri, long rawContactId, String displayName, Activity activity)
    {
        ContentValues values = new ContentValues();
        // Put contact name value.
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        // The whole display name goes into the given-name column; no family name is set.
        values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, displayName);
        activity.getContentResolver().insert(addContactsUri, values);
    }

    public static void insertContactPhoneNumber(Uri addContactsUri, long rawContactId, String phoneNumber, String phoneTypeStr, Activity activity)
    {
        ContentValues values = new ContentValues();
        // Put phone number value.
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);
        // Calculate phone type by user selection, defaulting to home.
        int phoneContactType = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
        // Matching is case-insensitive, and equalsIgnoreCase(null) is false. So "Mobile" gives
        // TYPE_MOBILE, while null or any unknown label such as "fax" keeps TYPE_HOME.
        if("home".equalsIgnoreCase(phoneTypeStr))
        {
            phoneContactType = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
        }else if("mobile".equalsIgnoreCase(phoneTypeStr))
        {
            phoneContactType = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        }else if("work".equalsIgnoreCase(phoneTypeStr))
        {
            phoneContactType = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
        }
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, phoneContactType);
        // The row goes to whatever URI the caller passes in, and the URI returned by insert is not
        // passed back.
        activity.getContentResolver().insert(addContactsUri, values);
    }



}
