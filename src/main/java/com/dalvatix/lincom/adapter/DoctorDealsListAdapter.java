/*
 * Renders a doctor's orders, one row per DoctorDeals: patient photo and name, service name,
 * creation time and a status label. The label's text comes from getStatus, while its background
 * and color come from getStatusInt compared with OrderStatusEnum indexes. The context is kept only
 * to read color resources.
 */
package com.dalvatix.lincom.adapter;

import android.content.Context;
import android.widget.AbsListView;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.domain.DoctorDeals;
import com.dalvatix.lincom.enumeration.OrderStatusEnum;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.Utils;
import com.netease.nim.uikit.ImageLoaderKit;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;
import org.kymjs.kjframe.widget.RoundImageView;

public class DoctorDealsListAdapter extends KJAdapter<DoctorDeals> {
	private Context mContext;
	public DoctorDealsListAdapter(Context context, AbsListView view, List<DoctorDeals> mDatas) {
		super(view, mDatas, R.layout.lincom_order_item);
		mContext = context;
	}

	@Override
	public void convert(AdapterHolder helper, DoctorDeals item, boolean isScrolling) {
		RoundImageView image = helper.getView(R.id.head_photo);
		// With no patient, the default head and no name are shown.
		if(item.getPatient() != null) {
			String url = item.getPatient().getPhoto();
			// While the list scrolls, the photo loads through
			// ImageLoaderKit.displayImageByScrolling with doctor_head as the fallback; otherwise
			// ImageLoader loads the URL directly.
			if (isScrolling) {
				ImageLoaderKit.displayImageByScrolling(url, image, R.drawable.doctor_head);
			} else {
				ImageLoader.getInstance().displayImage(url, image);
			}

			helper.setText(R.id.real_name, item.getPatient().getName());

		} else {
			// With a null URI, ImageLoader shows whatever DoctorheadImageOption sets for an empty
			// URI, which replaces any recycled photo.
			ImageLoader.getInstance().displayImage(null, image, ImageLoaderKit.DoctorheadImageOption);
			helper.setText(R.id.real_name, "");
		}

		helper.setText(R.id.order_type, item.getServiceName());
		// The creation timestamp is formatted with Constant.TIME_FORMAT, and "下单" is appended
		// after three spaces.
		helper.setText(R.id.time, Utils.timestamp2Str(item.getCreatedTs(), Constant.TIME_FORMAT) + "   下单");
		// The label text and the styling below come from two separate getters, getStatus and
		// getStatusInt.
		helper.setText(R.id.status, item.getStatus());
		int status = item.getStatusInt();
		// UNACCEPT is orange, ACCEPT green and REFUSE red; VISIT, CANCEL, REFUND, EVALUATE and
		// FINISH are all gray. An index matching none of them leaves the styling from the view's
		// previous binding.
		if(status == OrderStatusEnum.UNACCEPT.getIndex()) {
			helper.setTextBackgroundResource(R.id.status, R.drawable.shape_home_button_border_orange);
			helper.setTextColor(R.id.status, mContext.getResources().getColor(R.color.sys_orange));
		} else if(status == OrderStatusEnum.ACCEPT.getIndex()) {
			helper.setTextBackgroundResource(R.id.status, R.drawable.shape_home_button_border_green);
			helper.setTextColor(R.id.status, mContext.getResources().getColor(R.color.sys_green));
		} else if(status == OrderStatusEnum.REFUSE.getIndex()) {
			helper.setTextBackgroundResource(R.id.status, R.drawable.shape_home_button_border_red);
			helper.setTextColor(R.id.status, mContext.getResources().getColor(R.color.sys_red));
		} else if(status == OrderStatusEnum.VISIT.getIndex()) {
			helper.setTextBackgroundResource(R.id.status, R.drawable.shape_home_button_border_gray);
			helper.setTextColor(R.id.status, mContext.getResources().getColor(R.color.sys_gray));
		} else if(status == OrderStatusEnum.CANCEL.getIndex()) {
			helper.setTextBackgroundResource(R.id.status, R.drawable.shape_home_button_border_gray);
			helper.setTextColor(R.id.status, mContext.getResources().getColor(R.color.sys_gray));
		} else if(status == OrderStatusEnum.REFUND.getIndex()) {
			helper.setTextBackgroundResource(R.id.status, R.drawable.shape_home_button_border_gray);
			helper.setTextColor(R.id.status, mContext.getResources().getColor(R.color.sys_gray));
		} else if(status == OrderStatusEnum.EVALUATE.getIndex()) {
			helper.setTextBackgroundResource(R.id.status, R.drawable.shape_home_button_border_gray);
			helper.setTextColor(R.id.status, mContext.getResources().getColor(R.color.sys_gray));
		} else if(status == OrderStatusEnum.FINISH.getIndex()) {
			helper.setTextBackgroundResource(R.id.status, R.drawable.shape_home_button_border_gray);
			helper.setTextColor(R.id.status, mContext.getResources().getColor(R.color.sys_gray));
		}
	}
}
