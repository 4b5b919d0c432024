/*
 * Shows a help screen: an expandable question list with a header and a footer, a title bar whose
 * back button closes the screen, and a customer-service button. That button is drawn with an icon
 * font and opens the phone dialer. Unlike the other screens it extends plain Activity and looks
 * its views up by id in initView.
 */
package com.dalvatix.lincom.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.adapter.ExpandableListViewAdapter;
import com.dalvatix.lincom.view.TitleBar;

public class HelpActivity extends Activity
{
    private LinearLayout linearLayout_header;
    
    private LinearLayout linearLayout_footer;
    
    private ExpandableListView expandableListView;
    
    private TitleBar titleBar;
    
    private Button button;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.lincom_help);
        initView();
        
    }
    
    private void initView()
    {
        titleBar = (TitleBar)this.findViewById(R.id.title_bar);
        
        expandableListView =
            (ExpandableListView)findViewById(R.id.lincom_help);
        // Header and footer are inflated without a parent so they can be handed to the list as
        // header and footer views.
        linearLayout_header =
            (LinearLayout)getLayoutInflater().inflate(R.layout.lincom_help_header,
                null,
                false);
        linearLayout_footer =
            (LinearLayout)getLayoutInflater().inflate(R.layout.lincom_help_footer,
                null,
                false);
        // Header and footer are added before setAdapter, an order that older Android versions
        // require.
        expandableListView.addHeaderView(linearLayout_header);
        expandableListView.addFooterView(linearLayout_footer);
        expandableListView.setAdapter(new ExpandableListViewAdapter(this));
        // Null removes the default expand/collapse arrow from every group row.
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            
            @Override
            public boolean onChildClick(ExpandableListView parent,
                View v,
                int groupPosition,
                int childPosition,
                long id)
            {
                
                // Returning false leaves the click unconsumed, so a child tap gets only the list's
                // default handling.
                return false;
            }
        });
        // 问题帮助界面main的button控件（联系客服）
        button = (Button)findViewById(R.id.call_to_service);
        // The font is loaded from the assets folder on each initView. The button text set next is
        // meant to be rendered with this typeface, so the two calls belong together.
        Typeface typeface =
            Typeface.createFromAsset(this.getAssets(), "iconfont.ttf");
        button.setText(R.string.ziti_kefu);
        button.setTypeface(typeface);
        // 设置标题栏
        titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
        titleBar.setTitle(getResources().getString(R.string.question_help));
        titleBar.setOnLeftButtonClickedListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                HelpActivity.this.finish();
            }
        });
        button.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // 客服电话
                String phone_number = getString(R.string.kefu_phone);
                // Trimming first means a value made only of spaces counts as empty, and no dialer
                // opens.
                phone_number = phone_number.trim();
                if (phone_number != null && !phone_number.equals(""))
                {
                    
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call, so no call permission is involved.
                    Intent intent =
                        new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + phone_number));// uri:统一资源标识符
                    startActivity(intent);
                }
                
            }
        });
        
    }
    
}
