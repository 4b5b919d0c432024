/*
 * Shows an about screen: the version line fills a format string with the app's version name, the
 * title bar's back button closes the screen, and tapping the agreement text opens WebViewActivity
 * with a title extra.
 */
package com.dalvatix.lincom.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.view.TitleBar;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.SystemTool;

public class AboutActivity extends KJActivity {
    /**
     * click = true makes the framework route taps on this view to widgetClick.
     */
    @BindView(click = true, id = R.id.agreement)
    TextView agreement;
    @BindView(id = R.id.title_bar)
    TitleBar titlebar;
    @BindView(id = R.id.version)
    TextView version;

    @Override
    public void setRootView() {
        setContentView(R.layout.lincom_about);
    }

    @Override
    public void initData() {
        super.initData();
        // The about_app_name resource is used as a format pattern, so it must hold a placeholder
        // for the version name string.
        version.setText(String.format(getResources().getString(R.string.about_app_name), SystemTool.getAppVersionName(aty)));
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titlebar.setTitle(getTitle().toString());
        titlebar.setOnLeftButtonClickedListener(leftOnClickListener);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.agreement:
                Bundle mBundle = new Bundle();
                // The bundle carries only a "title" key for the opened page.
                mBundle.putString("title", getString(R.string.product_agreement));
                showActivity(aty, WebViewActivity.class, mBundle);
                break;
        }
    }

    View.OnClickListener leftOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
