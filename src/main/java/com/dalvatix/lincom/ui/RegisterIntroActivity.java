/*
 * An intro screen before registration: the title bar's left button closes it, and the start button
 * opens RegisterCodeActivity.
 */
package com.dalvatix.lincom.ui;

import android.view.View;
import android.widget.Button;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.view.TitleBar;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;

public class RegisterIntroActivity extends KJActivity {
    @BindView(id = R.id.start, click = true)
    Button start;

    @BindView(id = R.id.title_bar)
    TitleBar titlebar;

    @Override
    public void setRootView() {
        setContentView(R.layout.lincom_register_intro);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titlebar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        // The title bar shows the activity's own title.
        titlebar.setTitle(getTitle().toString());
        titlebar.setOnLeftButtonClickedListener(backOnClickListener);
    }

    View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    /**
     * Only the start button is bound with click = true, so it is the one case handled here.
     */
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.start:
                showActivity(aty, RegisterCodeActivity.class);
                break;
        }
    }
}
