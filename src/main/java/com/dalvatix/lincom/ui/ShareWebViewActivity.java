/*
 * Shows a web page in a WebView and shares its URL, with a title and a thumbnail, through
 * WXFriendsHelper. The launching extras supply the title and, optionally, a url and an image path;
 * url falls back to Constant.AGREEMENT_URL when missing or empty. The thumbnail bitmap is prepared
 * once in initWidget and reused on every share tap.
 */
package com.dalvatix.lincom.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.WXFriendsHelper;
import com.dalvatix.lincom.view.TitleBar;

import java.io.IOException;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

public class ShareWebViewActivity extends KJActivity {

	@BindView(id = R.id.title_bar)
	TitleBar titlebar;

	@BindView(id = R.id.webView)
	private WebView webView;

	String url = Constant.AGREEMENT_URL;
	Bitmap bitmap;
	String title, path;
	Bundle mBundle;

	@Override
	public void setRootView() {
		setContentView(R.layout.lincom_agreement);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// The intent must carry extras, because title is read unconditionally. Empty url or path
		// values keep their defaults.
		mBundle = getIntent().getExtras();
		title = mBundle.getString("title");
		if (!StringUtils.isEmpty(mBundle.getString("url")))
			url = mBundle.getString("url");
		if (!StringUtils.isEmpty(mBundle.getString("path")))
			path = mBundle.getString("path");
		titlebar.setMode(TitleBar.TitleBarMode.SHARE);
		titlebar.setTitle(title);
		titlebar.setOnLeftButtonClickedListener(backOnClickListener);
		titlebar.setOnRightShareClickedListener(sharedOnClickListener);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		if (StringUtils.isEmpty(path)) {
			// No image path given: use the default share image
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.loading_failure);
		} else {
			// path is parsed as a content Uri. A failed read falls back to the same drawable as
			// the no-path case, so bitmap is always set before any share.
			try {
				bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
						Uri.parse(path));
			} catch (IOException e) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.loading_failure);
			}
		}
	}

	View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			aty.finish();
		}
	};

	View.OnClickListener sharedOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Shares the url that was passed to loadUrl, not whatever page the WebView has
			// navigated to since.
			WXFriendsHelper.shareToWXFriendsUrl(url, title, bitmap);
		}
	};
}
