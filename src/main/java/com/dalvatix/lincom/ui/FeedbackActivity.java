/*
 * Lets the user type free-form feedback and send it to the server. The title bar's right text
 * calls submit and its left button closes the screen. submit rejects empty text, shows a progress
 * dialog and posts the text as a JSON body. When the response arrives it closes the dialog, then
 * either clears the field with a success toast or shows the server's message.
 */
package com.dalvatix.lincom.ui;

import android.app.ProgressDialog;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.utils.CleanableEditText;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

public class FeedbackActivity extends KJActivity
{
    @BindView(id = R.id.title_bar)
    TitleBar titlebar;
    
    @BindView(id = R.id.content)
    private CleanableEditText content;
    
    /**
     * Attached to the title bar's right text in initWidget, so tapping that text is the only way
     * into submit.
     */
    View.OnClickListener rightTextListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View arg0)
        {
            submit();
        }
    };
    
    /**
     * Closes the screen without sending, so whatever was typed is discarded.
     */
    View.OnClickListener leftOnClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View arg0)
        {
            finish();
        }
    };
    
    @Override
    public void setRootView()
    {
        setContentView(R.layout.lincom_feedback);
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
        titlebar.setTitle(getTitle().toString());
        titlebar.setRightText(R.string.submit);
        titlebar.setOnRightTextClickedListener(rightTextListener);
        titlebar.setOnLeftButtonClickedListener(leftOnClickListener);
    }
    
    private void submit()
    {
    
        // Empty text never reaches the network; it only produces the empty_error toast in the else
        // branch.
        if (!StringUtils.isEmpty(content.getText().toString()))
        {
            // The dialog is a final local, so each request's callbacks close exactly the dialog
            // that request opened.
            final ProgressDialog dialog =
                ViewInject.getprogress(aty,
                    getResources().getString(R.string.send_request),
                    false);
            
            JSONObject value = new JSONObject();
            try
            {
                // The request body is a single object, e.g. typing "slow to load" sends
                // {"content":"slow to load"}.
                value.put("content", content.getText().toString());
            }
            catch (JSONException e)
            {
                // With a non-null key and a string value this put does not throw, so the catch
                // only satisfies the checked exception.
                e.printStackTrace();
            }
            
            VolleyHttp.getInstance().postJson(Constant.FEEDBACK,
                value,
                true,
                new Response.Listener<JSONObject>()
                {
                    
                    @Override
                    public void onResponse(JSONObject obj)
                    {
                        // The dialog is closed first on both the success path and the error path.
                        dialog.cancel();
                        KJLoger.debug("log:" + obj.toString());
                        try
                        {
                            int status = obj.optInt("status");
                            // optInt yields 0 when "status" is absent, so a response with no
                            // status field is also handled as success here.
                            if (status == 0)
                            {
                                ViewInject.toast(getResources().getString(R.string.submit_success));
                                // Clearing the field after success means a second tap on submit
                                // hits the empty check instead of sending the same text again.
                                content.setText("");
                            }
                            else
                            {
                                // getString throws when "message" is absent; the catch below then
                                // only prints the trace and no toast appears.
                                ViewInject.toast(obj.getString("message"));
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // A network failure only dismisses the dialog, with no message, and the
                        // text stays in the field for another try.
                        dialog.cancel();
                    }
                },
                null);
        }
        else
        {
            ViewInject.toast(getResources().getString(R.string.empty_error));
        }
    }
}
