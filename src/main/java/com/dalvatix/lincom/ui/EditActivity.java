/*
 * Single-field editor for a real name or an email address, seeded from the "data" extra. The right
 * title-bar text validates the entry and sends it back in a "data" extra, while the back button
 * closes without setting a result.
 */
package com.dalvatix.lincom.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.utils.CleanableEditText;
import com.dalvatix.lincom.view.TitleBar;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 用于编辑真实姓名及邮箱
 */
public class EditActivity extends KJActivity {
    /**
     * Hint for the chosen field, also used as the toast text when the entry is empty.
     */
    private String hint;
    private int resultCode;

    @BindView(id = R.id.title_bar)
    private TitleBar titlebar;
    @BindView(id = R.id.data)
    private CleanableEditText data_text;

    @Override
    public void setRootView() {
        setContentView(R.layout.lincom_edittext);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        titlebar.setMode(TitleBar.TitleBarMode.BOTH_BUTTONS);
        titlebar.setRightText(R.string.save);
        titlebar.setOnRightTextClickedListener(rightTextListener);
        titlebar.setOnLeftButtonClickedListener(backOnClickListener);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // The extra picks the field (REAL_NAME or EMAIL; other values set no title or hint) and
        // is handed back as the result code so the caller knows which field changed.
        resultCode = bundle.getInt("resultCode");
        if (resultCode == UserInfoActivity.REAL_NAME) {
            hint = getString(R.string.real_name_hint);
            titlebar.setTitle(getResources().getString(R.string.real_name));
            data_text.setHint(hint);
        } else if (resultCode == UserInfoActivity.EMAIL) {
            hint = getString(R.string.email_hint);
            titlebar.setTitle(getResources().getString(R.string.email));
            data_text.setHint(hint);
        }
        data_text.setText(bundle.getString("data"));
        // Puts the cursor after the existing text, e.g. at position 5 for "abcde".
        data_text.setSelection(data_text.getText().toString().length());
    }

    View.OnClickListener rightTextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String data = data_text.getText().toString();
            if (!StringUtils.isEmpty(data)) {
                // Email format is checked only for EMAIL; empty input is rejected for both.
                if (resultCode == UserInfoActivity.EMAIL && !StringUtils.isEmail(data)) {
                    ViewInject.toast(getResources().getString(R.string.email_hint));
                } else {
                    // The class in this intent starts nothing; the intent only carries the "data"
                    // extra back through setResult.
                    Intent intent = new Intent(aty, UserInfoActivity.class);
                    intent.putExtra("data", data);
                    // The result has to be set before finish for the caller to receive it.
                    setResult(resultCode, intent);
                    finish();
                }
            } else {
                ViewInject.toast(hint);
            }
        }
    };

    View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closing without setResult hands the caller a cancelled result and no data.
            finish();
        }
    };
}
