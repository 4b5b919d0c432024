/*
 * Turns the address book list into a multi-select list. Each row's CheckBox mirrors the isCheck
 * flag held on its AddressBook item, so ticks live in the data rather than in the views. checkAll
 * and noCheckAll set the flag on every item, redraw, then recount. A row tap flips one item's flag
 * and recounts. After every change the recount writes the total into txtNext.
 */
package com.dalvatix.lincom.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.domain.AddressBook;

import java.util.List;

/**
 * Picks patients for a mass message: the address book with a check box per row. A tap on a row
 * ticks it on the shared AddressBook, and the "next" label counts the ticked rows.
 */
public class CheckAddressAdapter extends AddressBookAdapter {
    private TextView txtNext;

    public CheckAddressAdapter(Context mContext, List<AddressBook> list, TextView txtNext) {
        super(mContext, list);
        this.txtNext = txtNext;
    }

    public void checkAll() {
        setAllChecked(true);
    }

    public void noCheckAll() {
        setAllChecked(false);
    }

    /**
     * Works only on the items the adapter holds, so only the rows in the current list are ticked
     * or cleared.
     */
    private void setAllChecked(boolean checked) {
        for (int i = 0; i < getCount(); i++) {
            ((AddressBook) getItem(i)).setIsCheck(checked);
        }
        // The redraw makes getView copy the new flag into every visible CheckBox.
        notifyDataSetChanged();
        showCheckedCount();
    }

    private void showCheckedCount() {
        int count = 0;
        for (int i = 0; i < getCount(); i++) {
            if (((AddressBook) getItem(i)).getIsCheck()) {
                count++;
            }
        }
        // Three ticked items give 下一步(3); none gives the bare label.
        txtNext.setText(count > 0 ? "下一步(" + count + ")" : "下一步");
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        view = super.getView(position, view, parent);
        final AddressBook mContent = (AddressBook) getItem(position);
        final CheckBox check = (CheckBox) view.findViewById(R.id.check);
        check.setVisibility(View.VISIBLE);
        check.setChecked(mContent.getIsCheck());
        // A new listener is set on each bind, so a recycled row acts on the item it now shows, not
        // the one it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item's flag is flipped first and the box is then set from it, so both always
                // agree after a tap.
                mContent.setIsCheck(!mContent.getIsCheck());
                check.setChecked(mContent.getIsCheck());
                showCheckedCount();
            }
        });
        return view;
    }
}
