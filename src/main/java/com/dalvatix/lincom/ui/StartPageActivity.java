/*
 * Shows the start layout without a title bar, then after one second opens either the login screen
 * or the main screen and finishes itself so Back does not return here. Login is chosen when the
 * stored logout flag is set or the stored token or account id is empty. Otherwise both values are
 * loaded into Constant and YunXinUtil.login() is called first.
 */
package com.dalvatix.lincom.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Window;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.PreferenceUtils;
import com.dalvatix.lincom.utils.YunXinUtil;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

public class StartPageActivity extends KJActivity {

	private Context mContext;
	private Intent intent = new Intent();
	@Override
	public void setRootView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lincom_start_page);
		mContext = this;
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				KJLoger.debug("start");
				// Left with Back during the delay: open nothing.
				if (isFinishing())
					return;
				if(PreferenceUtils.getLogoutStatus(mContext))
					intent.setClass(mContext, LoginActivity.class);
				else{
					// Both stored values go into Constant before YunXinUtil.login() is called, and
					// they stay there even when the empty check below sends the user to login.
					Constant.TOKEN = PreferenceUtils.getToken(mContext);
					Constant.AccountId = PreferenceUtils.getAccid(mContext);
					if(!StringUtils.isEmpty(Constant.TOKEN) && !StringUtils.isEmpty(Constant.AccountId)){
						YunXinUtil.login();
						intent.setClass(mContext, MainActivity.class);
					}else
						intent.setClass(mContext, LoginActivity.class);
				}
				startActivity(intent);
				finish();
			}
		}, 1000);
		
	}

	@Override
	public void initWidget() {
		super.initWidget();
	}

}
