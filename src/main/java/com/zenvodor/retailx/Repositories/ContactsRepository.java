/*
 * Keeps an in-memory contact list and posts it to the caller's LiveData, which postValue allows
 * from any thread.
 */
package com.zenvodor.retailx.Repositories;

import androidx.lifecycle.MutableLiveData;

import com.zenvodor.retailx.Models.ContactModel;

import java.util.ArrayList;
import java.util.List;

public class ContactsRepository {
    List<ContactModel> contacts = new ArrayList<>();

    public void getContacts(MutableLiveData<List<ContactModel>> contactsMutable) {
        contactsMutable.postValue(contacts);
    }

    public void setContacts(MutableLiveData<List<ContactModel>> contactsMutable, List<ContactModel> contactsFromUser) {
        // Appends rather than replaces, so passing the same list twice stores each contact twice.
        contacts.addAll(contactsFromUser);
        contactsMutable.postValue(contacts);
    }
}
