package com.dalvatix.lincom.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvatix.lincom.R;

public class ServiceItemImageView extends FrameLayout {
	
	private ImageView img;
	private TextView txt;
	private String name;
	private int position ;
	/**
	 * Seven drawables addressed by a 1-based position: position 1 maps to service_1 and position 7
	 * to service_7.
	 */
	private int[] serviceImages = new int[]{R.drawable.service_1,R.drawable.service_2,R.drawable.service_3,
			R.drawable.service_4,R.drawable.service_5,R.drawable.service_6,R.drawable.service_7};
	public ServiceItemImageView(Context context) {
		super(context);
		init();
	}
	
	public ServiceItemImageView(Context context,String name,int position) {
		super(context);
		// Both fields are assigned before init, because init reads them.
		this.name = name;
		this.position = position;
		init();
	}

	private void init() {

		View root = LayoutInflater.from(getContext()).inflate(
				R.layout.lincom_service_image_item, this, false);
		
		img = (ImageView) root.findViewById(R.id.service_item_img);
		txt = (TextView) root.findViewById(R.id.service_item_txt);
		txt.setText(name);
		// position must be between 1 and 7, or the array index is out of range. The one-argument
		// constructor leaves it at 0, and then no drawable is set.
		if (position > 0) {
			img.setBackgroundResource(serviceImages[position-1]);
		}
		addView(root);
	}
	
}
