/*
 * Edits a postal address made of a region, picked from a server-supplied province list, and a
 * free-text detail line. getProvince loads that list into mDatas at start, and tapping the region
 * row opens a bottom dialog with a CityPicker only once the list is loaded. The region and detail
 * are joined with ";;" into one string. That string goes back to the caller as the activity
 * result, under the code received in the "resultCode" extra.
 */
package com.dalvatix.lincom.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvatix.lincom.R;
import com.dalvatix.lincom.domain.job.Province;
import com.dalvatix.lincom.utils.CleanableEditText;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.dalvatix.lincom.view.TitleBar;
import com.dalvatix.lincom.view.citypicker.CityPicker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

public class EditAddressActivity extends KJActivity {

    /**
     * Code received from the caller and returned unchanged by setResult.
     */
    private int resultCode;
    /**
     * The address string passed in, split once in initWidget and returned unchanged when no region
     * is set.
     */
    private String data;
    /**
     * The stored region, or the one confirmed in the picker; null without either.
     */
    private String province;
    @BindView(id = R.id.title_bar)
    private TitleBar titlebar;
    @BindView(id = R.id.address)
    private CleanableEditText address;
    @BindView(id = R.id.province)
    private TextView province_textview;

    @BindView(click = true, id = R.id.rl_province)
    private RelativeLayout rl_province;

    /**
     * Province list from the server; it is empty until getProvince succeeds and stays empty after
     * any failure.
     */
    private List<Province> mDatas = new ArrayList<>();
    /**
     * Picker dialog; a new one is built on each tap of the region row.
     */
    private Dialog dialog;

    @Override
    public void setRootView() {
        setContentView(R.layout.lincom_edit_address);
    }

    @Override
    public void initData() {
        super.initData();
        getProvince();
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

        resultCode = bundle.getInt("resultCode");
        titlebar.setTitle(getResources().getString(R.string.mine_address));

        data = bundle.getString("data");
        if(data != null){
            // Stored addresses use ";;" between parts: "P;;C;;Street 1" shows "PC" as province and
            // "Street 1" as detail. With fewer than three parts, the first part goes to the detail
            // field. A stored region stays the current pick.
            String[] detail = data.split(";;");
            if (detail.length > 2) {
                // Keeps the separator inside the stored region so it can be rejoined unchanged on
                // save.
                province = detail[0] + ";;" + detail[1];
                province_textview.setText(detail[0] + detail[1]);
                address.setText(detail[2]);
            } else if (detail.length > 0) {
                address.setText(detail[0]);
            }
        }
        // Moves the cursor to the end of whatever detail text was set.
        address.setSelection(address.getText().toString().length());
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()){
            case R.id.rl_province:
                // Before the list has loaded there is nothing to pick, so only a toast is shown.
                if (mDatas.size() <= 0) {
                    ViewInject.toast(getString(R.string.get_address));
                } else {
                    // The list is handed over through a static field on CityPicker, assigned
                    // before the picker view is inflated below.
                    CityPicker.province_list = mDatas;

                    dialog = new Dialog(aty, R.style.photoDialog);
                    LayoutInflater inflater = (LayoutInflater) aty.getSystemService(LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.dialog_city_picker, null);
                    dialog.setContentView(layout);
                    //获取对话框所在的窗体
                    Window dialogWindow = dialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    //获取屏幕宽、高用
                    WindowManager m = dialogWindow.getWindowManager();
                    Display d = m.getDefaultDisplay();
                    // The dialog spans the full display width and sits at the bottom with the
                    // dialogAnimation style.
                    lp.width = d.getWidth();
                    dialogWindow.setAttributes(lp);
                    dialogWindow.setGravity(Gravity.BOTTOM);
                    dialogWindow.setWindowAnimations(R.style.dialogAnimation);

                    TextView cancel = (TextView) layout.findViewById(R.id.cancel);
                    TextView confirm = (TextView) layout.findViewById(R.id.confirm);
                    final CityPicker cityPicker = (CityPicker) layout.findViewById(R.id.cityPicker);

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            // The picker result keeps ";;" between parts, e.g. "P;;C". It is
                            // stored as is and shown with the separators removed, as "PC".
                            province = cityPicker.getCity_string();
                            province_textview.setText(province.replace(";;", ""));
                        }
                    });
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    View.OnClickListener rightTextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String detail_address = address.getText().toString();
            // Both the shown region text and the detail text go through the emptiness check before
            // anything is returned.
            if (!StringUtils.isEmpty(province_textview.getText().toString(), detail_address)) {
                Intent intent = new Intent();
                // Without a region the original data string is returned as is.
                if(StringUtils.isEmpty(province)){
                    // Edits made to the detail field are not part of the result in this branch.
                    intent.putExtra("data", data);
                }else{
                    // E.g. region "P;;C" and detail "Street 1" give "P;;C;;Street 1", the
                    // three-part form that initWidget splits apart.
                    intent.putExtra("data", province + ";;" + detail_address);
                }
                setResult(resultCode, intent);
                finish();
            } else {
                ViewInject.toast(getString(R.string.mine_address_hint));
            }
        }
    };

    View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes without setResult, so the caller gets no new data.
            finish();
        }
    };

    private void getProvince() {
        VolleyHttp.getInstance().get(Constant.GET_HOSPITAL, true, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                KJLoger.debug(response);
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                    if (obj.optInt("status") == 0) {
                        // Replaces the list the picker reads the next time it opens; no view is
                        // refreshed here.
                        mDatas = JSON.parseArray(obj.getString("data"), Province.class);
                    } else {
                        // A non-zero status leaves mDatas empty and shows the server message.
                        ViewInject.toast(obj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged, and the region row keeps showing the not-loaded
                // toast.
                KJLoger.debug("log:" + error.toString());
            }
        }, null);
    }
}
