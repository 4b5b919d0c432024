/*
 * Shows a web page in a WebView under a title bar that has only a back button. The title and url
 * come from the launch intent's extras, and Constant.AGREEMENT_URL is used when "url" is missing
 * or empty.
 */
package com.dalvatix.lincom.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.view.TitleBar;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 源自于网络地址的web页面
 */
public class WebViewActivity extends KJActivity {
    @BindView(id = R.id.webView)
    private WebView webView;
    @BindView(id = R.id.title_bar)
    TitleBar titlebar;
    Bundle mBundle;
    String title;
    String url = Constant.AGREEMENT_URL;

    @Override
    public void setRootView() {
        setContentView(R.layout.lincom_agreement);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        // The extras are read without a null check, so the launching intent must carry a bundle.
        mBundle = getIntent().getExtras();
        title = mBundle.getString("title");
        if (!StringUtils.isEmpty(mBundle.getString("url"))) {
            url = mBundle.getString("url");
        }
        titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titlebar.setTitle(title);
        titlebar.setOnLeftButtonClickedListener(backOnClickListener);

        // Allows network images and enables JavaScript before the page loads.
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

    }

    View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            aty.finish();
        }
    };
}
