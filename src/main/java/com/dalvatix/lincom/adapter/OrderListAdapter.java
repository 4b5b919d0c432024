/*
 * Binds each TDealDetail order to a row showing the patient's photo and name, the service name,
 * the creation time and the status text. The status badge gets its background and text color by
 * comparing the integer status with the OrderStatusEnum indices. UNACCEPT is orange, ACCEPT green
 * and REFUSE red, while VISIT, CANCEL, REFUND, EVALUATE and FINISH share gray.
 */
package com.dalvatix.lincom.adapter;

import android.content.Context;
import android.widget.AbsListView;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.domain.TDealDetail;
import com.dalvatix.lincom.enumeration.OrderStatusEnum;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.Utils;
import com.netease.nim.uikit.ImageLoaderKit;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;
import org.kymjs.kjframe.widget.RoundImageView;

public class OrderListAdapter extends KJAdapter<TDealDetail> {

    /**
     * Used only to resolve the status text colors.
     */
    private Context mContext;
    private List<String> list = new ArrayList<String>();

    public OrderListAdapter(Context context, AbsListView view, List<TDealDetail> mDatas) {
        super(view, mDatas, R.layout.lincom_order_item);
        mContext =context;
    }

    @Override
    public void convert(AdapterHolder helper, TDealDetail item, boolean isScrolling) {
        RoundImageView head_photo = helper.getView(R.id.head_photo);
        // With no patient, the default head and no name are shown, so a recycled row does not keep
        // the previous order's patient.
        if (item.getPatient()!=null) {
            String url = item.getPatient().getPhoto();
            // While the list scrolls, the photo loads through ImageLoaderKit with doctor_head as
            // placeholder; when idle it loads directly through ImageLoader.
            if (isScrolling) {
                ImageLoaderKit.displayImageByScrolling(url, head_photo, R.drawable.doctor_head);
            } else {
                ImageLoader.getInstance().displayImage(url, head_photo);
            }
            helper.setText(R.id.real_name, item.getPatient().getName());
        } else {
            // With a null URI, Universal Image Loader shows the image that DoctorheadImageOption
            // sets for an empty URI.
            ImageLoader.getInstance().displayImage(null, head_photo, ImageLoaderKit.DoctorheadImageOption);
            helper.setText(R.id.real_name, "");
        }
        helper.setText(R.id.order_type, item.getServiceName());
        // The creation timestamp is formatted with Constant.TIME_FORMAT, then three spaces and
        // "下单" are appended.
        helper.setText(R.id.time, Utils.timestamp2Str(item.getCreatedTs(), Constant.TIME_FORMAT) + "   下单");
        // The status text is shown as the order gives it; the badge style below comes from the
        // separate integer status.
        helper.setText(R.id.status, item.getStatus());

        int status = item.getStatusInt();
        // Style changes only when the status matches one of the listed indices; for any other
        // value, a recycled row keeps the badge style it had before.
        if(status == OrderStatusEnum.UNACCEPT.getIndex()) {
            helper.setTextBackgroundResource(R.id.status, R.drawable.shape_home_button_border_orange);
            helper.setTextColor(R.id.status, mContext.getResources().getColor(R.color.sys_orange));
        } else if(status == OrderStatusEnum.ACCEPT.getIndex()) {
            helper.setTextBackgroundResource(R.id.status, R.drawable.shape_home_button_border_green);
            helper.setTextColor(R.id.status, mContext.getResources().getColor(R.color.sys_green));
        }  else if(status == OrderStatusEnum.REFUSE.getIndex()) {
            helper.setTextBackgroundResource(R.id.status, R.drawable.shape_home_button_border_red);
            helper.setTextColor(R.id.status, mContext.getResources().getColor(R.color.sys_red));
        }  else if(status == OrderStatusEnum.VISIT.getIndex()) {
            // VISIT, CANCEL, REFUND, EVALUATE and FINISH all use the same gray border and gray
            // text.
            helper.setTextBackgroundResource(R.id.status, R.drawable.shape_home_button_border_gray);
            helper.setTextColor(R.id.status, mContext.getResources().getColor(R.color.sys_gray));
        }  else if(status == OrderStatusEnum.CANCEL.getIndex()) {
            helper.setTextBackgroundResource(R.id.status, R.drawable.shape_home_button_border_gray);
            helper.setTextColor(R.id.status, mContext.getResources().getColor(R.color.sys_gray));
        }  else if(status == OrderStatusEnum.REFUND.getIndex()) {
            helper.setTextBackgroundResource(R.id.status, R.drawable.shape_home_button_border_gray);
            helper.setTextColor(R.id.status, mContext.getResources().getColor(R.color.sys_gray));
        }  else if(status == OrderStatusEnum.EVALUATE.getIndex()) {
            helper.setTextBackgroundResource(R.id.status, R.drawable.shape_home_button_border_gray);
            helper.setTextColor(R.id.status, mContext.getResources().getColor(R.color.sys_gray));
        }  else if(status == OrderStatusEnum.FINISH.getIndex()) {
            helper.setTextBackgroundResource(R.id.status, R.drawable.shape_home_button_border_gray);
            helper.setTextColor(R.id.status, mContext.getResources().getColor(R.color.sys_gray));
        }
    }
}
