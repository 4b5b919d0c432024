/*
 * Shows the signed-in doctor's QR code along with name, department and hospital, all read from the
 * SessionManager's doctor info. The title bar carries only a back button, which finishes the
 * screen.
 */
package com.dalvatix.lincom.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.app.SessionManager;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.view.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/***
 * 显示二维码页
 */
public class ShowQRCodeActivity extends KJActivity {
	@BindView(id = R.id.title_bar)
	TitleBar titlebar;

	@BindView(id = R.id.qrcode)
	ImageView qrcode;

	@BindView(id = R.id.real_name)
	TextView real_name;

	@BindView(id = R.id.job)
	TextView job;

	@BindView(id = R.id.hospital)
	TextView hospital;

	@Override
	public void setRootView() {
		setContentView(R.layout.lincom_show_qr);
	}

	@Override
	public void initData() {
		super.initData();
		// Without doctor info, the views keep their layout contents and a loading hint is toasted.
		// With doctor info, getJob must not be null, since both department and hospital come from
		// it.
		if (SessionManager.getInstance().getDoctorInfo() != null) {
			real_name.setText(SessionManager.getInstance().getDoctorInfo()
					.getName());
			job.setText(SessionManager.getInstance().getDoctorInfo().getJob()
					.getDepartment());
			hospital.setText(SessionManager.getInstance().getDoctorInfo()
					.getJob().getHospital());
			// ImageLoader loads the image at the getQrCode address into the qrcode view.
			ImageLoader.getInstance().displayImage(
					SessionManager.getInstance().getDoctorInfo().getQrCode(),
					qrcode);
			// Set only on the branch where doctor info was available.
			Constant.NEED_UPDATE = true;
		} else {
			ViewInject.toast(getString(R.string.loding_info));
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();
		titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
		titlebar.setTitle(getString(R.string.qr_title));
		titlebar.setOnLeftButtonClickedListener(leftOnClickListener);
	}

	View.OnClickListener leftOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
}
