/*
 * Settings screen whose rows open feedback, about, an update check and a logout confirmation.
 * Clicks reach widgetClick because each row is bound with click = true. Logout goes through a
 * common dialog whose confirm listener cancels the dialog and then clears the session.
 */
package com.dalvatix.lincom.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalvatix.lincom.R;
import com.dalvatix.lincom.update.UpdateHelper;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.PreferenceUtils;
import com.dalvatix.lincom.utils.UIHelper;
import com.dalvatix.lincom.view.TitleBar;
import com.netease.nim.demo.config.preference.Preferences;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;

/***
 * 设置页
 */
public class SettingActivity extends KJActivity {

	@BindView(id = R.id.title_bar)
	private TitleBar titlebar;

	@BindView(id = R.id.rl_feedback, click = true)
	private RelativeLayout rl_feedback;

	@BindView(id = R.id.rl_about, click = true)
	private RelativeLayout rl_about;

	@BindView(id = R.id.rl_update, click = true)
	private RelativeLayout rl_update;

	@BindView(id = R.id.rl_logout, click = true)
	private RelativeLayout rl_logout;

	private KJHttp kjh;
	/**
	 * The logout dialog, kept so confirmListener can cancel it. It is assigned only after the
	 * logout row has been tapped, which is also the only way the confirm button can appear.
	 */
	private Dialog dialog;

	@Override
	public void setRootView() {
		setContentView(R.layout.lincom_setting);
	}

	@Override
	public void initData() {
		super.initData();
		kjh = KJHttp.getInstance();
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
		case R.id.rl_feedback:
			showActivity(aty, FeedbackActivity.class);
			break;
		case R.id.rl_about:
			showActivity(aty, AboutActivity.class);
			break;
		case R.id.rl_update:
			// Builds a fresh UpdateHelper on each tap, pointed at Constant.CHECK_VERSION with
			// isInHome and isAutoInstall both false, and runs its check.
			UpdateHelper updateHelper = new UpdateHelper.Builder(aty)
					.checkUrl(Constant.CHECK_VERSION).isInHome(false)
					.isAutoInstall(false).build();
			updateHelper.check();
			break;
		case R.id.rl_logout:
			dialog = UIHelper.create().getCommonDialogView(aty,
					getString(R.string.logout_hint), confirmListener);
			break;
		default:
			break;
		}
	}

	View.OnClickListener confirmListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			dialog.cancel();
			logout();
		}
	};

	View.OnClickListener leftOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	/**
	 * Cleans the KJHttp cache, stores an empty user token and account, and sets the logout flag.
	 * It then opens StartPageActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes every activity in
	 * the KJActivityStack, this one included.
	 */
	private void logout() {
		kjh.cleanCache();
		Preferences.saveUserToken("");
		Preferences.saveUserAccount("");
		PreferenceUtils.setLogoutStatus(aty, true);
		Intent intent = new Intent(aty, StartPageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		KJActivityStack.create().finishAllActivity();
	}
}
