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
            // A trailing ".0" is removed from the price before the currency text is appended. For
            // example, 30.0 becomes 30 followed by the currency, and 3.05 stays 3.05.
            helper.setText(R.id.price,String.valueOf(item.getPrice()).replaceAll("\\.0$","") +mCxt.getResources().getString(R.string.currency));


	}
}
