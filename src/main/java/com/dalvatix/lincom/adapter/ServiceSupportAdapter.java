package com.dalvatix.lincom.adapter;

import android.widget.AbsListView;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.domain.ServiceSupport;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class ServiceSupportAdapter extends KJAdapter<ServiceSupport> {
	public ServiceSupportAdapter(AbsListView view, List<ServiceSupport> mDatas) {
		super(view, mDatas, R.layout.lincom_service_show_item);
	}

	@Override
	public void convert(AdapterHolder helper, ServiceSupport item, boolean isScrolling) {
            helper.setText(R.id.service_name,item.getName());
            // The currency text is appended first and then ".0" is removed. For example, 30.0
            // becomes 30 followed by the currency.
            helper.setText(R.id.price,(item.getPrice() +mCxt.getResources().getString(R.string.currency)).replace(".0",""));


	}
}
