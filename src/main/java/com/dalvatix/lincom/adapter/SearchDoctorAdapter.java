/*
 * Binds Doctor items to search result rows of lincom_search_item, showing the photo, name,
 * department, hospital and a selection checkbox.
 */
package com.dalvatix.lincom.adapter;

import android.widget.AbsListView;
import android.widget.CheckBox;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.domain.Doctor;
import com.netease.nim.uikit.ImageLoaderKit;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;
import org.kymjs.kjframe.widget.RoundImageView;

public class SearchDoctorAdapter extends KJAdapter<Doctor> {
	public SearchDoctorAdapter(AbsListView view, Collection<Doctor> mDatas) {
		super(view, mDatas, R.layout.lincom_search_item);
	}

	@Override
	public void convert(AdapterHolder helper, Doctor item, boolean isScrolling) {
	    CheckBox select = helper.getView(R.id.select);
	    RoundImageView head_photo = helper.getView(R.id.head_photo);

	    String url = item.getPhoto();
	    // The photo loads with the shared DoctorheadImageOption display options from
	    // ImageLoaderKit.
	    ImageLoader.getInstance().displayImage(url,head_photo,ImageLoaderKit.DoctorheadImageOption);
	    helper.setText(R.id.name,item.getName());
	    // getJob is dereferenced for both department and hospital, so each Doctor must carry a
	    // non-null job.
	    helper.setText(R.id.depart,item.getJob().getDepartment());
	    helper.setText(R.id.hospital,item.getJob().getHospital());

	    // The checkbox only mirrors the item's select flag. It is set on every bind so that a
	    // recycled row does not keep another doctor's checked state.
	    select.setChecked(item.isSelect());


	}
}
