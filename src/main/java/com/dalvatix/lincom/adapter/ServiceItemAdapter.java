package com.dalvatix.lincom.adapter;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.domain.ServiceItem;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class ServiceItemAdapter extends KJAdapter<ServiceItem> {
	public ServiceItemAdapter(AbsListView view, List<ServiceItem> mDatas) {
		super(view, mDatas, R.layout.lincom_service_item);
	}

	@Override
	public void convert(AdapterHolder helper, ServiceItem item, boolean isScrolling) {
		// A trailing ".0" is removed from the price so whole prices show without decimals. For
		// example, a price that prints as 50.0 shows as 50, and 3.05 stays 3.05.
		helper.setText(R.id.service_name,item.getName() + String.format(mCxt.getResources().getString(R.string.reference_price),String.valueOf(item.getPrice()).replaceAll("\\.0$","")));
        ImageView img = helper.getView(R.id.selected);
        // The marker is set both ways because rows are recycled.
        if(item.isSelected()){
            img.setVisibility(View.VISIBLE);
        }else{
            img.setVisibility(View.GONE);
        }


	}
}
