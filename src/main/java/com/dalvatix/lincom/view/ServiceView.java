/*
 * Tile that can show one of several things: an image with a name, an add or delete icon glyph, a
 * name with a delete view, or nothing. setMode picks which of the four inner views are visible.
 * setText and setSrc fill the name and the image, and click listeners are redirected to the inner
 * layout_all container.
 */
package com.dalvatix.lincom.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvatix.lincom.R;

public class ServiceView extends FrameLayout {

	public static enum ServiceViewMode {
		SERVICE, ADD, DELETE, SERVICE_DELETE, NOTHING
	}

	private RelativeLayout layout;
	private ImageView background;
	private TextView service_name;
	private TextView add_or_delete;
	private TextView delete;

	public ServiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {

		View root = LayoutInflater.from(getContext()).inflate(
				R.layout.serviceview, this, false);
		
		background = (ImageView) root.findViewById(R.id.background);
		service_name = (TextView) root.findViewById(R.id.service_name);
		add_or_delete = (TextView) root.findViewById(R.id.add_or_delete);
		delete = (TextView) root.findViewById(R.id.delete);
		layout = (RelativeLayout) root.findViewById(R.id.layout_all);
		addView(root);
	}

	public void setMode(ServiceViewMode mode) {
		// The font is reloaded from assets on every call, though only ADD and DELETE apply it to
		// add_or_delete.
		Typeface type = Typeface.createFromAsset(getContext().getAssets(), "iconfont.ttf");
		switch (mode) {
		
		// 头像，名字，无关闭按钮
		case SERVICE:
			background.setVisibility(View.VISIBLE);
			service_name.setVisibility(View.VISIBLE);
			add_or_delete.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
			break;
			
		// ADD and DELETE differ only in the string resource drawn with the icon font; both hide
		// the image and the name.
		case ADD:
			background.setVisibility(View.GONE);
			service_name.setVisibility(View.GONE);
			add_or_delete.setVisibility(View.VISIBLE);
			delete.setVisibility(View.GONE);
			add_or_delete.setText(R.string.ziti_add);
			add_or_delete.setTypeface(type);
			break;
			
		case DELETE:
			background.setVisibility(View.GONE);
			service_name.setVisibility(View.GONE);
			add_or_delete.setVisibility(View.VISIBLE);
			delete.setVisibility(View.GONE);
			add_or_delete.setText(R.string.ziti_delete);
			add_or_delete.setTypeface(type);
			break;
			
		case SERVICE_DELETE:
			background.setVisibility(View.VISIBLE);
			service_name.setVisibility(View.VISIBLE);
			add_or_delete.setVisibility(View.GONE);
			delete.setVisibility(View.VISIBLE);
			break;
		case NOTHING:
			background.setVisibility(View.GONE);
			service_name.setVisibility(View.GONE);
			add_or_delete.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Overridden so that listeners land on layout_all rather than on this FrameLayout; a listener
	 * passed here is not attached to the outer view.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		layout.setOnClickListener(l);
	}
	
	public void setText(String txt) {
		service_name.setText(txt);
	}
	
	public void setSrc(int resId) {
		background.setImageResource(resId);
	}
}
