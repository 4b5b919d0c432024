/*
 * Displays the doctor's card page in a WebView and shares its link through
 * WXFriendsHelper.shareToWXFriendsCard. The loaded page and the shared link are both
 * Constant.CARDVisit_URL plus "/" and the doctor id; for id 42, both end in "/42". initData must
 * have set myselfInfo before initWidget builds the URL.
 */
package com.dalvatix.lincom.ui;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.app.SessionManager;
import com.dalvatix.lincom.domain.DoctorInfo;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.WXFriendsHelper;
import com.dalvatix.lincom.view.TitleBar;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;

public class ShowQRCodeTwoActivity extends KJActivity {

	@BindView(id = R.id.title_bar)
	TitleBar titlebar;

	@BindView(id = R.id.webView)
	private WebView webView;

	private DoctorInfo myselfInfo;

	@Override
	public void setRootView() {
		setContentView(R.layout.lincom_show_qr_2);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		titlebar.setMode(TitleBar.TitleBarMode.SHARE);
		// The title comes from the "name" intent extra.
		String name = getIntent().getStringExtra("name");
		titlebar.setTitle(name);
		titlebar.setOnLeftButtonClickedListener(leftOnClickListener);
		titlebar.setOnRightShareClickedListener(sharedOnClickListener);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setJavaScriptEnabled(true);
		// Zoom support, a wide viewport and overview mode together let the page lay out at its own
		// viewport width. It is shown zoomed out to fit the screen, and the user can zoom in.
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.loadUrl(Constant.CARDVisit_URL + "/" + myselfInfo.getId());
	}

	@Override
	public void initData() {
		super.initData();
		// Doctor info must be non-null here, because both the page URL and the share link read its
		// id.
		myselfInfo = SessionManager.getInstance().getDoctorInfo();
	}

	View.OnClickListener leftOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	View.OnClickListener sharedOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			WXFriendsHelper.shareToWXFriendsCard(Constant.CARDVisit_URL + "/"
					+ myselfInfo.getId());
		}
	};
}
