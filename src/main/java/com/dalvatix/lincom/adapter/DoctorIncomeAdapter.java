/*
 * Lists income entries, one row per Deal: the patient name, the patient description in the
 * order_type slot, the creation time formatted with Constant.TIME_FORMAT, and the price.
 */
package com.dalvatix.lincom.adapter;

import android.content.Context;
import android.widget.AbsListView;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.domain.Deal;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.Utils;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class DoctorIncomeAdapter extends KJAdapter<Deal> {
	private Context mContext;
	public DoctorIncomeAdapter(Context context, AbsListView view, List<Deal> mDatas) {
		super(view, mDatas, R.layout.lincom_income_item);
		mContext = context;
	}

	@Override
	public void convert(AdapterHolder helper, Deal item, boolean isScrolling) {

		helper.setText(R.id.real_name, item.getPatientName());
		helper.setText(R.id.order_type, item.getPatientDesc());
		// Unlike the order list, the time carries no suffix.
		helper.setText(R.id.time, Utils.timestamp2Str(item.getCreatedTs(), Constant.TIME_FORMAT));
		helper.setText(R.id.price, item.getPrice());
	}
}
