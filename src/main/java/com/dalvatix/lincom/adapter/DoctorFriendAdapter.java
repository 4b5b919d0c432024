/*
 * Feeds Doctor entries into the letter-sorted list, with photo, name, and the hospital and title
 * taken from the job.
 */
package com.dalvatix.lincom.adapter;

import android.content.Context;
import android.view.View;

import com.dalvatix.lincom.domain.Doctor;

import java.util.List;

/**
 * The doctor friends, sorted by letter.
 */
public class DoctorFriendAdapter extends SortListAdapter<Doctor> {

    public DoctorFriendAdapter(Context mContext, List<Doctor> list) {
        super(mContext, list);
    }

    @Override
    protected void bind(View view, Doctor item) {
        // With a null job, show leaves the hospital and title views untouched.
        show(view, item.getPhoto(), item.getName(), item.getJob());
    }
}
