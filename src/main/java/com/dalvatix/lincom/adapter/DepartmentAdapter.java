/*
 * Binds each Department to the shared lincom_sys_msg_item row, showing its name with the arrow
 * visible.
 */
package com.dalvatix.lincom.adapter;

import android.view.View;
import android.widget.AbsListView;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.domain.job.Department;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class DepartmentAdapter extends KJAdapter<Department> {
	public DepartmentAdapter(AbsListView view, List<Department> mDatas) {
		super(view, mDatas, R.layout.lincom_sys_msg_item);
	}

	@Override
	public void convert(AdapterHolder helper, Department item, boolean isScrolling) {
		// The arrow is set explicitly on every bind because other lists using this layout hide it.
		helper.getView(R.id.arrow).setVisibility(View.VISIBLE);
		helper.setText(R.id.title, item.getName());
	}
}
