/*
 * Edits one text value for the calling screen and returns it. The caller supplies the starting
 * text under "data" and a "resultCode". That code is checked here and also sent back through
 * setResult, so the caller can tell which field was edited. Save rejects empty text, and when the
 * code is UserInfoActivity.EMAIL it also rejects text that is not an email.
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

public class IntroActivity extends KJActivity
{
    /**
     * Read from the launching bundle in initWidget and used both for the email check and as the
     * value returned by setResult.
     */
    private int resultCode;
    
    @BindView(id = R.id.title_bar)
    private TitleBar titlebar;
    
    // 数据填写框
    @BindView(id = R.id.data)
    private CleanableEditText data_text;
    
    View.OnClickListener rightTextListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View arg0)
        {
            String data = data_text.getText().toString();
            if (!StringUtils.isEmpty(data))
            {
                // The EMAIL result code also requires an email address. Any other code accepts any
                // non-empty text.
                if ((resultCode == UserInfoActivity.EMAIL) && (!StringUtils.isEmail(data)))
                {
                    ViewInject.toast(getResources().getString(R.string.email_hint));
                }
                else
                {
                    Intent intent = new Intent();
                    intent.putExtra("data", data);
                    setResult(resultCode, intent);
                    finish();
                }
            }
            else
            {
                ViewInject.toast(getString(R.string.intro_hint));
            }
        }
    };
    
    View.OnClickListener backOnClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View arg0)
        {
            // Back finishes without calling setResult, so the caller receives the default canceled
            // result.
            finish();
        }
    };
    
    @Override
    public void setRootView()
    {
        setContentView(R.layout.lincom_edit_intro);
    }
    
    @Override
    public void initData()
    {
        super.initData();
    }
    
    @Override
    public void initWidget()
    {
        super.initWidget();
        titlebar.setMode(TitleBar.TitleBarMode.BOTH_BUTTONS);
        titlebar.setRightText(R.string.save);
        titlebar.setOnRightTextClickedListener(rightTextListener);
        titlebar.setOnLeftButtonClickedListener(backOnClickListener);
        titlebar.setTitle(getTitle().toString());
        
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras returns null when the intent carries no extras, so the launching screen has to
        // pass a bundle containing resultCode.
        resultCode = bundle.getInt("resultCode");
        
        data_text.setHint(R.string.intro_hint);
        data_text.setText(bundle.getString("data"));
        // Places the cursor after the prefilled text, so typing continues at the end of it.
        data_text.setSelection(data_text.getText().toString().length());
    }
}
