/*
 * Lists the cities passed in the "city" intent extra. When one is tapped, it opens
 * HospitalActivity with that city's hospitals under "hospital". The list comes entirely from the
 * intent, so the empty layout is dismissed at once and no network request is made.
 */
package com.dalvatix.lincom.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.adapter.CityAdapter;
import com.dalvatix.lincom.domain.job.City;
import com.dalvatix.lincom.utils.EmptyLayout;
import com.dalvatix.lincom.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;

public class CityActivity extends KJActivity {
	@BindView(id = R.id.title_bar)
	TitleBar titlebar;
	@BindView(id = R.id.listView)
	private ListView mListView;
	@BindView(id = R.id.empty_layout)
	private EmptyLayout mEmptyLayout;
	private CityAdapter adapter;
	private List<City> mDatas = new ArrayList<City>();
	/**
	 * Set to the running page in initData, so other code can reach this instance through the
	 * class.
	 */
	public static CityActivity instance;

	@Override
	public void setRootView() {
		setContentView(R.layout.lincom_list);
	}

	@Override
	public void initData() {
		super.initData();
		instance = this;
		mDatas = getIntent().getParcelableArrayListExtra("city");
		adapter = new CityAdapter(mListView, mDatas);
		mListView.setAdapter(adapter);
		mEmptyLayout.dismiss();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
		// The title bar shows the activity's own title text.
		titlebar.setTitle(getTitle().toString());
		titlebar.setOnLeftButtonClickedListener(backOnClickListener);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle mBundle = new Bundle();
				// The tapped city's hospital list is forwarded as is; HospitalActivity reads it
				// under the key "hospital".
				mBundle.putParcelableArrayList("hospital",
						mDatas.get(position).getHospitals());
				showActivity(aty, HospitalActivity.class, mBundle);
			}
		});
	}

	View.OnClickListener backOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			aty.finish();

		}
	};
}
