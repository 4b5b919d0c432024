/*
 * Binds each DoctorTitle to the shared lincom_sys_msg_item row, showing only its name.
 */
package com.dalvatix.lincom.adapter;

import android.view.View;
import android.widget.AbsListView;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.domain.job.DoctorTitle;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class DoctorTitleAdapter extends KJAdapter<DoctorTitle> {
	public DoctorTitleAdapter(AbsListView view, List<DoctorTitle> mDatas) {
		super(view, mDatas, R.layout.lincom_sys_msg_item);
	}

	@Override
	public void convert(AdapterHolder helper, DoctorTitle item, boolean isScrolling) {
		// The arrow is hidden on every bind, because city and department lists show it on the same
		// layout.
		helper.getView(R.id.arrow).setVisibility(View.GONE);
		helper.setText(R.id.title, item.getName());
	}
}
