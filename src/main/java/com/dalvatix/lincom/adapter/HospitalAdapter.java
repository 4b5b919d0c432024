/*
 * Lists Hospital objects by name, reusing the system-message row layout with its arrow hidden.
 */
package com.dalvatix.lincom.adapter;

import android.view.View;
import android.widget.AbsListView;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.domain.job.Hospital;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class HospitalAdapter extends KJAdapter<Hospital> {

    public HospitalAdapter(AbsListView view, List<Hospital> mDatas) {
        super(view, mDatas, R.layout.lincom_sys_msg_item);
    }

    @Override
    public void convert(AdapterHolder helper, Hospital item, boolean isScrolling) {
        // The arrow is hidden on every bind, so hospital rows show only the name.
        helper.getView(R.id.arrow).setVisibility(View.GONE);
        helper.setText(R.id.title, item.getName());
    }
}
