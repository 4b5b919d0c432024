/*
 * Checks the server for a newer build and, if there is one, downloads the APK and opens the system
 * installer on it. A caller builds an instance with Builder and calls check; check requests
 * checkUrl and passes the parsed UpdateInfo to onFinishCheck, which compares its version code with
 * this build's and then stops, asks in a dialog or downloads at once. download creates the
 * progress dialog through onStartDownload before starting the request, because the download
 * callbacks update and dismiss that dialog. The OnUpdateListener methods are called by this object
 * on itself.
 */
package com.dalvatix.lincom.update;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.dalvatix.lincom.BuildConfig;
import com.dalvatix.lincom.utils.Constant;
import com.dalvatix.lincom.utils.UIHelper;
import com.dalvatix.lincom.utils.VolleyHttp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.FileUtils;

import java.io.File;

/** 检查新版本：有新版本时下载并安装 */
public class UpdateHelper implements OnUpdateListener {

	private Context mContext;
	private String checkUrl;
	/** false：下载前先询问 */
	private boolean isAutoInstall;
	/** 主界面的检查不提示“已是最新版本” */
	private boolean isInHome;
	private Dialog askDialog;
	/**
	 * Set by download and read by onFinishDownload to point the installer at the file.
	 */
	private File apkFile;
	/**
	 * Created in onStartDownload; the download callbacks assume it already exists.
	 */
	private ProgressDialog progressDialog;

	private UpdateHelper(Builder builder) {
		mContext = builder.context;
		checkUrl = builder.checkUrl;
		isAutoInstall = builder.isAutoInstall;
		isInHome = builder.isInHome;
	}

	public void check() {
		// Without a connection no request is made; the toast is only for checks started outside
		// the home screen.
		if (!new NetWorkUtils(mContext).isConnected()) {
			if (!isInHome) {
				ViewInject.toast("请检查网络");
			}
			return;
		}
		onStartCheck();
		// The check request is sent with false as its second argument, unlike the fragments'
		// requests; no error listener is given, so a failed check ends silently.
		VolleyHttp.getInstance().get(checkUrl, false, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					// Only status 0 leads to onFinishCheck; other statuses and malformed bodies
					// end the check silently.
					if (obj.optInt("status") == 0) {
						onFinishCheck(JSON.parseObject(obj.optString("data"), UpdateInfo.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, null, null);
	}

	/**
	 * Called just before the check request is sent; it does nothing here.
	 */
	@Override
	public void onStartCheck() {
	}

	@Override
	public void onFinishCheck(final UpdateInfo info) {
		// An update needs a strictly higher code: a server code of 12 against a build code of 12
		// counts as up to date.
		if (info.getVersionCode() <= BuildConfig.VERSION_CODE) {
			if (!isInHome) {
				ViewInject.toast("已是最新版本");
			}
			return;
		}
		if (isAutoInstall) {
			download(info);
			return;
		}
		// The question shows the version name and the change notes; only the confirm button, which
		// dismisses the dialog first, starts the download.
		askDialog = UIHelper.create().getCommonDialogView(mContext,
				"发现新版本" + info.getVersionName() + "，是否下载？\n" + info.getContent(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						askDialog.dismiss();
						download(info);
					}
				});
	}

	private void download(UpdateInfo info) {
		// Always the same name in the save folder, so each download writes over the previous file.
		apkFile = new File(FileUtils.getSaveFolder(Constant.saveFolder), "lincom.apk");
		// Must run before the request so the progress dialog exists for onProgress and onFailure.
		onStartDownload();
		new AsyncHttpClient().get(info.getUrl(), null, new FileAsyncHttpResponseHandler(apkFile) {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				// Skipped when the size is unknown or zero, which also avoids dividing by zero;
				// 512000 of 2048000 bytes gives 25.
				if (totalSize > 0) {
					onDownloading((int) (bytesWritten * 100 / totalSize));
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				onFinishDownload();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				// The dialog cannot be cancelled by the user, so it is dismissed here and in
				// onFinishDownload.
				progressDialog.dismiss();
				ViewInject.toast("下载失败");
			}
		});
	}

	@Override
	public void onStartDownload() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载新版本");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	public void onDownloading(int progress) {
		progressDialog.setProgress(progress);
	}

	/**
	 * Opens the saved file with the package-archive type so the system installer handles it.
	 */
	@Override
	public void onFinishDownload() {
		progressDialog.dismiss();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Needed because mContext may not be an Activity, and starting an activity from any other
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * Defaults to a home-screen check that downloads without asking; checkUrl must be set before
	 * check is called.
	 */
	public static class Builder {
		private Context context;
		private String checkUrl;
		private boolean isAutoInstall = true;
		private boolean isInHome = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder checkUrl(String checkUrl) {
			this.checkUrl = checkUrl;
			return this;
		}

		public Builder isAutoInstall(boolean isAutoInstall) {
			this.isAutoInstall = isAutoInstall;
			return this;
		}

		public Builder isInHome(boolean isInHome) {
			this.isInHome = isInHome;
			return this;
		}

		public UpdateHelper build() {
			return new UpdateHelper(this);
		}
	}
}
