/*
 * Feeds DoctorSearch entries into the letter-sorted list, with photo, name, and the hospital and
 * title from the job.
 */
package com.dalvatix.lincom.adapter;

import android.content.Context;
import android.view.View;

import com.dalvatix.lincom.domain.DoctorSearch;

import java.util.List;

/**
 * The doctors that can be added as friends, sorted by letter.
 */
public class DoctorListAdapter extends SortListAdapter<DoctorSearch> {

    public DoctorListAdapter(Context mContext, List<DoctorSearch> list) {
        super(mContext, list);
    }

    @Override
    protected void bind(View view, DoctorSearch item) {
        // With a null job, show leaves the hospital and title views as they are.
        show(view, item.getPhoto(), item.getName(), item.getJob());
    }
}
