/*
 * Shows a list of friend requests, one row per ApplyForFriend, with photo, name, title, hospital
 * and a status button. Rows are recycled through a ViewHolder kept in each view's tag. For a
 * pending request, tapping the button posts the request id with status 1 through VolleyHttp. On a
 * zero status reply the item is marked accepted, the button is restyled if it still shows that
 * item, and an ApplyForDoctorEvent goes out on the EventBus. updateListView swaps the backing list
 * and redraws.
 */
package com.dalvatix.lincom.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.chat.service.event.ApplyForDoctorEvent;
import com.dalvatix.lincom.domain.ApplyForFriend;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.widget.RoundImageView;

public class ApplyForFriendAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * getCount calls size on this list, so it must not be null once the adapter is attached.
	 */
	private List<ApplyForFriend> list = null;

	public ApplyForFriendAdapter(Context mContext, List<ApplyForFriend> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * Keeps the caller's list reference instead of a copy, so later changes to that list show up
	 * on the next redraw.
	 */
	public void updateListView(List<ApplyForFriend> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		final ApplyForFriend mContent = list.get(position);
		ViewHolder viewHolder = null;
		// Inflates the row once and caches its child views; the catalog header is hidden here and
		// nothing sets it visible again, so it stays hidden in recycled rows too.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.lincom_doctor_item, null);
			viewHolder.name = (TextView) view.findViewById(R.id.name);
			viewHolder.head_photo = (RoundImageView) view
					.findViewById(R.id.head_photo);
			viewHolder.hostpital = (TextView) view.findViewById(R.id.hostpital);
			viewHolder.depart = (TextView) view.findViewById(R.id.depart);
			viewHolder.button =  (Button) view.findViewById(R.id.button);

			viewHolder.catalog = (TextView) view.findViewById(R.id.catalog);

			viewHolder.catalog.setVisibility(View.GONE);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// A null or blank photo falls back to the default head; setting it explicitly also
		// replaces an image left by a recycled row.
		if(mContent.getPhoto() != null && !"".equals(mContent.getPhoto().trim())){
			ImageLoader.getInstance().displayImage(
					mContent.getPhoto(),
					viewHolder.head_photo);
		}else{
			viewHolder.head_photo.setImageResource(R.drawable.doctor_head);
		}

		viewHolder.name.setText(mContent.getFromName());
		viewHolder.depart.setText(mContent.getFromTitle());
		viewHolder.hostpital.setText(mContent.getFromHospital());
		String buttonText = "";
		// The cast requires the button's background in the layout to be a GradientDrawable;
		// otherwise it throws ClassCastException.
		GradientDrawable myGrad = (GradientDrawable)viewHolder.button.getBackground();
		// For any status other than 0, 1 or 2 the text stays empty, while text color and
		// background keep what a previous binding set.
		viewHolder.button.setVisibility(Button.VISIBLE);
		// The button remembers the request it shows, so a late answer restyles only its own row.
		viewHolder.button.setTag(mContent);
		// Status: 0 = pending, 1 = accepted, 2 = expired
		if(mContent.getStatus() == 1){
			buttonText = "已添加";
			viewHolder.button.setTextColor(mContext.getResources().getColor(R.color.font_color_2));
			myGrad.setColor(mContext.getResources().getColor(R.color.white));
		}else if(mContent.getStatus() == 0){
			buttonText = "接受";
			viewHolder.button.setTextColor(mContext.getResources().getColor(R.color.white));
			myGrad.setColor(mContext.getResources().getColor(R.color.sys_green));
		}else if(mContent.getStatus() == 2){
			buttonText = "已失效";
			viewHolder.button.setTextColor(mContext.getResources().getColor(R.color.font_color_2));
			myGrad.setColor(mContext.getResources().getColor(R.color.white));
		}
		viewHolder.button.setText(buttonText);

		// Only pending requests get a click handler.
		if(mContent.getStatus() == 0){
			// The id and button are copied into finals so the callback uses this binding's values
			// even after the holder is reused.
			final long applyId = mContent.getApplyId();
			final TextView btn = viewHolder.button;
			viewHolder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map map = new HashMap<String, String>();
					map.put("status", "1");
					map.put("id", String.valueOf(applyId));
					VolleyHttp.getInstance().post(Constant.HANDLEAPPLYFRIENDTOME_DOCTOR, true,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									try {
										JSONObject obj = new JSONObject(response);
										// A nonzero server status shows the server message and
										// leaves the item pending, so the button can be tapped
										// again.
										if (obj.optInt("status")
												!= 0) {
											ViewInject.toast(obj.optString("message"));
										} else {
											mContent.setStatus(1);
											// A recycled button now showing another request is left as is.
											if (btn.getTag() == mContent) {
												btn.setText("已添加");
												btn.setTextColor(mContext.getResources().getColor(R.color.font_color_2));
												myGrad.setColor(mContext.getResources().getColor(R.color.white));
											}
											// The event is posted whenever the server accepts,
											// even if the row now shows another request.
											EventBus.getDefault().post(new ApplyForDoctorEvent());
										}
									} catch (JSONException e) {
										// Malformed JSON is only logged; no toast appears and the
										// item stays pending.
										e.printStackTrace();
									}
								}

							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError volleyError) {
									// A network failure shows the Volley error message; the item
									// is not changed.
									ViewInject.toast(volleyError.getMessage());
								}
							},map);
				}

			});
		} else {
			// Recycled rows must not keep the accept listener of another item
			viewHolder.button.setOnClickListener(null);
		}

		return view;
	}

	final static class ViewHolder {
		TextView name;
		TextView hostpital;
		TextView depart;
		TextView catalog;
		RoundImageView head_photo;
		Button button;
	}
}
