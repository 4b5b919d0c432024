/*
 * Feeds AddressBook entries into the letter-sorted list of SortListAdapter, where each row shows
 * only a photo and a name.
 */
package com.dalvatix.lincom.adapter;

import android.content.Context;
import android.view.View;

import com.dalvatix.lincom.domain.AddressBook;

import java.util.List;

/**
 * The patient address book, sorted by letter.
 */
public class AddressBookAdapter extends SortListAdapter<AddressBook> {

    public AddressBookAdapter(Context mContext, List<AddressBook> list) {
        super(mContext, list);
    }

    @Override
    protected void bind(View view, AddressBook item) {
        // The null job means show leaves the hospital and title views as the layout or a reused
        // row left them.
        show(view, item.getPhoto(), item.getName(), null);
    }
}
