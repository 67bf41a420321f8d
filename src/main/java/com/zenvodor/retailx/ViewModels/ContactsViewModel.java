/*
 * Exposes the contact list as one lazily created LiveData and routes both reading and writing
 * through ContactsRepository, handing it that holder each time.
 */
package com.zenvodor.retailx.ViewModels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zenvodor.retailx.Models.ContactModel;
import com.zenvodor.retailx.Repositories.ContactsRepository;

import java.util.List;

public class ContactsViewModel extends ViewModel {

    private MutableLiveData<List<ContactModel>> contacts;

    private ContactsRepository contactsRepository = new ContactsRepository();

    public MutableLiveData<List<ContactModel>> getContacts(){
        if(contacts == null){
            contacts = new MutableLiveData<>();
        }

        contactsRepository.getContacts(contacts);

        return contacts;
    }

    /**
     * Creates the holder if getContacts has not run yet, so the repository gets a non-null
     * LiveData here, together with the new list.
     */
    public void setContacts(List<ContactModel> contacts){
        if(this.contacts == null){
            this.contacts = new MutableLiveData<>();
        }

        contactsRepository.setContacts(this.contacts, contacts);
    }

}
