/*
 * Builds a home screen with an auto-scrolling picture banner, three shortcut buttons and a grid of
 * up to eight service tiles. When the view is created, it binds views, wires the shortcuts and
 * requests the banner pictures. Their URLs go into a shared static list that feeds the pager. The
 * grid is loaded by initService, which runs on refresh, on a ServiceRefreshEvent and after a
 * deletion; the reply fills mData, which initServiceUI lays out as tiles and separator lines. A
 * toggle tile sets isDelServiceFlag for delete mode, where tapping a tile asks for confirmation,
 * posts the deletion and reloads the grid; pausing or destroying the view turns delete mode off.
 */
package com.dalvatix.lincom.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.adapter.ImagePagerAdapter;
import com.dalvatix.lincom.chat.service.event.ServiceRefreshEvent;
import com.dalvatix.lincom.domain.CustomPicture;
import com.dalvatix.lincom.domain.ServiceSupport;
import com.dalvatix.lincom.ui.MyIncomeActivity;
import com.dalvatix.lincom.ui.MyOrderActivity;
import com.dalvatix.lincom.ui.SendMessageActivity;
import com.dalvatix.lincom.ui.ServiceItemActivity;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.UIHelper;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.AutoScrollViewPager;
import com.dalvatix.lincom.view.BaseFragment;
import com.dalvatix.lincom.view.ServiceView;
import com.dalvatix.lincom.view.ServiceView.ServiceViewMode;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.AnnotateUtil;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;

public class NewFirstPageFragment extends BaseFragment implements OnClickListener {

	/**
	 * Captured once when the object is built; it is only passed to initService, which does not
	 * read it.
	 */
	private final Context cxt = super.getCtx();
	private ImageView img_myorder;
	private ImageView img_sendmsg;
	private ImageView img_myincome;

	@BindView(id = R.id.dot1)
	private ImageView dot1;
	@BindView(id = R.id.dot2)
	private ImageView dot2;
	@BindView(id = R.id.dot3)
	private ImageView dot3;
	@BindView(id = R.id.view_pager)
	private AutoScrollViewPager viewPager;
	ImageView[] dots;
	@BindView(id = R.id.dot_layout)
	private LinearLayout dot_layout;
	@BindView(id = R.id.service_1)
	private ServiceView service_1;
	@BindView(id = R.id.service_2)
	private ServiceView service_2;
	@BindView(id = R.id.service_3)
	private ServiceView service_3;
	@BindView(id = R.id.service_4)
	private ServiceView service_4;
	@BindView(id = R.id.service_5)
	private ServiceView service_5;
	@BindView(id = R.id.service_6)
	private ServiceView service_6;
	@BindView(id = R.id.service_7)
	private ServiceView service_7;
	@BindView(id = R.id.service_8)
	private ServiceView service_8;
	@BindView(id = R.id.line_1_1)
	private View line_1_1;
	@BindView(id = R.id.line_1_2)
	private View line_1_2;
	@BindView(id = R.id.line_1_3)
	private View line_1_3;
	@BindView(id = R.id.line_2_1)
	private View line_2_1;
	@BindView(id = R.id.line_2_2)
	private View line_2_2;
	@BindView(id = R.id.line_2_3)
	private View line_2_3;
	@BindView(id = R.id.line_2_4)
	private View line_2_4;
	@BindView(id = R.id.line_3_1)
	private View line_3_1;
	@BindView(id = R.id.line_3_2)
	private View line_3_2;
	@BindView(id = R.id.line_3_3)
	private View line_3_3;
	private View view;

	private Dialog dialog;
	/**
	 * Holds the current services, at most seven after loading; its size bounds the tile loops in
	 * resetDel and in the toggle listener.
	 */
	private List<ServiceSupport> mData = new ArrayList<ServiceSupport>();
	private List<ServiceView> list = new ArrayList<ServiceView>();
	private List<View> lineList = new ArrayList<View>();
	/**
	 * True while the service tiles are in delete mode; tile clicks read it at tap time, so they
	 * change behaviour without being rebound.
	 */
	private boolean isDelServiceFlag = false;
	/**
	 * The service chosen in delete mode, kept here until confirmListener posts its deletion.
	 */
	private int deleteServiceId;
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		view = inflater.inflate(R.layout.newfirstpage, container, false);
		AnnotateUtil.initBindView(this, view);
		initView(view);
		
		// Built after binding; this order sets the index used by setImageBackground, so dot1
		// stands for index 0.
		dots = new ImageView[]{ dot1, dot2,dot3};
		VolleyHttp.getInstance().get(Constant.FIRST_PAGE, false,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						KJLoger.debug(arg0);
						JSONObject obj;
						try {
							obj = new JSONObject(arg0);
							// Only status 0 updates the banner; any other status leaves it
							// unchanged, and a network error is only logged.
							if (obj.optInt("status") == 0) {
								Constant.cps = JSON.parseArray(
										obj.optString("data"),
										CustomPicture.class);
								// The list is static, so a view built again starts it afresh.
								Constant.imageIdList.clear();
								for (CustomPicture cp : Constant.cps) {
									Constant.imageIdList.add(cp.getPic_url());
								}
								initAutoScrollViewPager();
							}

						} catch (JSONException e) {

							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						KJLoger.debug("log:" + arg0.toString());
					}
				}, null);
		super.firstRefresh();
		super.setNotFirstRefresh();
		return view;
	}

	/**
	 * Posts the id; any reply that reaches the listener, whatever its status field, reloads the
	 * grid, while a failure only shows a toast and leaves the grid as it was.
	 */
	private void deleteService(int id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf(id));
		VolleyHttp.getInstance().post(Constant.DEL_SERVICE, true,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						initService(view, cxt);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						ViewInject.toast(arg0.toString());
					}
				}, params);
	}

	/**
	 * Loads only while the fragment is attached to an activity, otherwise it does nothing; the
	 * view and context parameters are not read.
	 */
	private void initService(final View view, final Context cxt) {
		Activity act = super.getActivity();
		if (act != null) {
			VolleyHttp.getInstance().get(Constant.GET_AND_DELETE_SERRVICE,
					true, new Response.Listener<String>() {

						@Override
						public void onResponse(String arg0) {
							KJLoger.debug(arg0);
							JSONObject obj;
							try {
								// Cleared before parsing, so a malformed reply leaves mData empty
								// while the tiles keep their last layout.
								mData.clear();
								obj = new JSONObject(arg0);
								if (obj.optInt("status") == 0) {

									mData = JSON.parseArray(
											obj.optString("data"),
											ServiceSupport.class);
									// Keeps the first seven services to match the seven icons and
									// slots, leaving the eighth slot for the toggle; for example,
									// ten services show as seven.
									if (mData.size() >= 7) {
										mData = mData.subList(0, 7);
									}
									initServiceUI(mData);
								} else {
									ViewInject.toast(obj.getString("message"));
								}

							} catch (JSONException e) {

								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							ViewInject.toast(arg0.toString());
						}
					}, null);
		}
	}

	private void initServiceUI(List<ServiceSupport> mData) {

		int size = mData.size();
		// This list is appended to on every call and never cleared; only its first eight entries
		// are indexed below.
		list.add(service_1);
		list.add(service_2);
		list.add(service_3);
		list.add(service_4);
		list.add(service_5);
		list.add(service_6);
		list.add(service_7);
		list.add(service_8);
		// Every slot starts blank, so a shorter list than last time leaves no stale tiles.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setMode(ServiceViewMode.NOTHING);
		}
		// There is one icon per slot position, not per service; i stays below 7 here.
		int[] resId = new int[] { R.drawable.service_1,
				R.drawable.service_2, R.drawable.service_3,
				R.drawable.service_4, R.drawable.service_5,
				R.drawable.service_6, R.drawable.service_7 };
		// 按size分布动态显示
		if (size == 0) {
			// With no services, only the add tile shows and no delete toggle is offered.
			service_1.setMode(ServiceViewMode.ADD);
			service_1.setOnClickListener(addService);
		} else {

			// Exactly seven services fill slots 0 to 6 and leave the eighth slot for the toggle;
			// no add tile appears, since the limit is reached.
			if (size == 7) {
				for (int i = 0; i < size; i++) {
					ServiceView v = list.get(i);
					final int id = mData.get(i).getId();

					if (isDelServiceFlag) {
						list.get(i).setMode(
								ServiceViewMode.SERVICE_DELETE);
					} else {
						list.get(i).setMode(ServiceViewMode.SERVICE);
					}
					list.get(i).setText(mData.get(i).getName());
					list.get(i).setSrc(resId[i]);
					setClickListener(v, id);
				}
				// 第8个设置为删除
				service_8.setMode(ServiceViewMode.DELETE);
				service_8.setOnClickListener(deleteService);
			} else {// size<7
				for (int i = 0; i < size; i++) {
					if (isDelServiceFlag) {
						list.get(i).setMode(
								ServiceViewMode.SERVICE_DELETE);
					} else {
						list.get(i).setMode(ServiceViewMode.SERVICE);
					}
					ServiceView v = list.get(i);
					int id = mData.get(i).getId();
					list.get(i).setText(mData.get(i).getName());
					list.get(i).setSrc(resId[i]);
					setClickListener(v, id);
				}
				// The add tile follows the services and the toggle follows it. With size 3, slots
				// 0–2 show services, service_4 adds and service_5 toggles; with size 6, service_7
				// adds and service_8, at index 7, toggles.
				list.get(size).setMode(ServiceViewMode.ADD);
				list.get(size).setOnClickListener(addService);
				list.get(size + 1).setMode(ServiceViewMode.DELETE);
				list.get(size+1).setOnClickListener(deleteService);
			}
		}
		// Here size is at most 7 because of the cut in initService.
		initLine(size);
	}

	/**
	 * The id is captured per tile. In delete mode a tap parks the id in deleteServiceId and opens
	 * the confirmation dialog; otherwise it opens the service's orders.
	 */
	private void setClickListener(ServiceView sv,final int id){
		sv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDelServiceFlag) {
					deleteServiceId = id;
					dialog = UIHelper.create()
							.getCommonDialogView(getCtx(),
									getString(R.string.deleteservice_hint),
									confirmListener);
				} else {
					Intent intent = new Intent(getCtx(),
							MyOrderActivity.class);
					// The id is put as a long, so the receiving screen must read it as a long.
					intent.putExtra("serviceId", (long)id);
					getCtx().startActivity(intent);
				}
			}
		});	
	}
	
	// 对线条进行控制
	private void initLine(int size) {

		// Like list, lineList grows on each call; the loop below hides every entry.
		lineList.add(line_1_1);
		lineList.add(line_1_2);
		lineList.add(line_1_3);
		lineList.add(line_2_1);
		lineList.add(line_2_2);
		lineList.add(line_2_3);
		lineList.add(line_2_4);
		lineList.add(line_3_1);
		lineList.add(line_3_2);
		lineList.add(line_3_3);
		for (int i = 0; i < lineList.size(); i++) {
			lineList.get(i).setVisibility(View.INVISIBLE);
		}
		// line_2_1 shows for every size, including 0.
		line_2_1.setVisibility(View.VISIBLE);
		
		// Size counts only services. For example, size 4 shows line_1_1 to 1_3, line_2_1 to 2_4
		// and line_3_1, eight of ten lines; any size outside 1 to 7 keeps just line_2_1.
		switch (size) {
		case 1:
			line_1_1.setVisibility(View.VISIBLE);
			line_1_2.setVisibility(View.VISIBLE);
			line_2_2.setVisibility(View.VISIBLE);
			line_2_3.setVisibility(View.VISIBLE);
			break;
		case 2:
		case 3:
			line_1_1.setVisibility(View.VISIBLE);
			line_1_2.setVisibility(View.VISIBLE);
			line_1_3.setVisibility(View.VISIBLE);
			line_2_2.setVisibility(View.VISIBLE);
			line_2_3.setVisibility(View.VISIBLE);
			line_2_4.setVisibility(View.VISIBLE);
			break;
		case 4://+1
			line_1_1.setVisibility(View.VISIBLE);
			line_1_2.setVisibility(View.VISIBLE);
			line_1_3.setVisibility(View.VISIBLE);
			line_2_2.setVisibility(View.VISIBLE);
			line_2_3.setVisibility(View.VISIBLE);
			line_2_4.setVisibility(View.VISIBLE);
			line_3_1.setVisibility(View.VISIBLE);
			break;
		case 5://+2
			line_1_1.setVisibility(View.VISIBLE);
			line_1_2.setVisibility(View.VISIBLE);
			line_1_3.setVisibility(View.VISIBLE);
			line_2_2.setVisibility(View.VISIBLE);
			line_2_3.setVisibility(View.VISIBLE);
			line_2_4.setVisibility(View.VISIBLE);
			line_3_1.setVisibility(View.VISIBLE);
			line_3_2.setVisibility(View.VISIBLE);
			break;
		case 6:
		case 7:
			for (int i = 0; i < lineList.size(); i++) {
				lineList.get(i).setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Closes the dialog and leaves delete mode before posting, so the tiles are back to normal
	 * when the grid reloads.
	 */
	OnClickListener confirmListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.cancel();
			resetDel();
			deleteService(deleteServiceId);
		}
	};

	/**
	 * Opens ServiceItemActivity from the add tile.
	 */
	OnClickListener addService = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getCtx(), ServiceItemActivity.class);
			getCtx().startActivity(intent);
		}
	};
	/**
	 * This field, distinct from the method deleteService(int), handles the toggle tile. It flips
	 * the service tiles between normal and delete mode, leaving the add and toggle tiles alone;
	 * the flag flips only after the tiles change, so the branch tests the old mode.
	 */
	OnClickListener deleteService = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isDelServiceFlag) {
				for (int i = 0; i < mData.size(); i++) {
					list.get(i).setMode(ServiceViewMode.SERVICE);
				}
			} else {
				for (int i = 0; i < mData.size(); i++) {
					list.get(i).setMode(ServiceViewMode.SERVICE_DELETE);
				}
			}
			isDelServiceFlag = !isDelServiceFlag;
		}
	};

	// 设置自动滑动栏目
	private void initAutoScrollViewPager() {
		// Checks up to 5 times, 1000 ms apart. The list is filled on this (main) thread just
		// before the call and cannot change while it sleeps, so an empty list skips the checks and
		// shows the toast at once; filled images are shown on the first check, without a sleep.
		int count = Constant.imageIdList.isEmpty() ? 0 : 5; // 线程休眠5次，休眠之前判断是否已经加载完毕
		boolean hasConnected = false;
		for (int i = 0; i < count; i++) {
			if (Constant.imageIdList != null
					&& Constant.imageIdList.size() > 0) { // 广告栏已经连接
				// The adapter loops its pages without end, and the pager moves on every 3000 ms.
				ImagePagerAdapter adapter = new ImagePagerAdapter(super.getCtx(), Constant.imageIdList)
						.setInfiniteLoop(true);
				viewPager.setAdapter(adapter);
				viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
				viewPager.setInterval(3000);
				viewPager.startAutoScroll();
				hasConnected = true;
				break;
			} else {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached when the picture list was empty, including a reply whose data has no pictures.
		if (!hasConnected) {
			ViewInject.toast("广告图片加载失败");
		}

	}

	/**
	 * Each shortcut starts its activity from the hosting activity at tap time.
	 */
	private void setListener(View v, final Class<?> activityClass) {
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showActivity(getActivity(), activityClass);
			}
		});
	}

	/**
	 * Looks the three shortcut images up by id and gives each its target screen.
	 */
	private void initView(View v) {
		img_myorder = (ImageView) v.findViewById(R.id.my_order);
		img_sendmsg = (ImageView) v.findViewById(R.id.send_msg);
		img_myincome = (ImageView) v.findViewById(R.id.my_income);
		setListener(img_myorder, MyOrderActivity.class);
		setListener(img_sendmsg, SendMessageActivity.class);
		setListener(img_myincome, MyIncomeActivity.class);
	}

	/**
	 * Reloads only the service grid; the banner is fetched only when the view is created.
	 */
	@Override
	public void refresh() {
		initService(view, super.getCtx());
	}

	/**
	 * Leaving the screen turns delete mode off, so the tiles are normal on return.
	 */
	@Override
	public void onPause() {
		resetDel();
		super.onPause();
	}
	/**
	 * Clears the flag and puts tiles 0 to mData.size()-1 back to normal; with no data, only the
	 * flag changes.
	 */
	public void resetDel() {
		isDelServiceFlag = false;
		if (mData.size() > 0) {
			for (int i = 0; i < mData.size(); i++) {
				list.get(i).setMode(ServiceViewMode.SERVICE);
			}
		}
	}

	/**
	 * Only page selection is used; the scroll callbacks do nothing.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int position) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
		@Override
		public void onPageSelected(int position) {
			// Lights the dot of the page shown, position % 3: positions 1 and 4 select dot 1.
			setImageBackground(position % 3);
		} 
	}

	/*   
	    * 设置选中的tip的背景   
	    * @param selectItems    
	    */
	private  void setImageBackground(int selectItems) {
		// When selectItems is 0 to 2, exactly one dot is lit; any other value greys all three.
		for(int i=0; i<dots.length; i++) {
			ImageView bar = dots[i];
			if(i == selectItems){
				bar.setImageResource(R.drawable.shape_round);
			}else{
				bar.setImageResource(R.drawable.shape_gray);
			}
			// The dot row becomes visible once a page has been selected.
			dot_layout.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Nothing loads lazily; loading starts in onCreateView and on refresh.
	 */
	@Override
	protected void lazyLoad() {
	}

	/**
	 * No view id is handled, so a click routed here has no effect.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;

		}

	}

	/**
	 * Starts clazz from aty with no extras.
	 */
	public void showActivity(Activity aty, Class<?> clazz) {
		Intent intent = new Intent();
		intent.setClass(aty, clazz);
		aty.startActivity(intent);
	}
	/**
	 * Delivered by EventBus by the name onEvent while the fragment is registered, between onCreate
	 * and onDestroy.
	 */
	public void onEvent(ServiceRefreshEvent event) {
		this.initService(view, super.getCtx());
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	/**
	 * Drops delete mode before the view is torn down.
	 */
	@Override
	public void onDestroyView() {
		resetDel();
		super.onDestroyView();
	}
}
