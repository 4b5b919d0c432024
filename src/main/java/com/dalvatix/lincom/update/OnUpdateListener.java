package com.dalvatix.lincom.update;

/** 检查app更新回调 */
public interface OnUpdateListener {

	/** 开始检查更新 */
	public void onStartCheck();

	/** 开始下载新版apk */
	public void onStartDownload();

	/** 下载中 */
	public void onDownloading(int progress);

	/** 完成下载 */
	public void onFinishDownload();

	/** 查看更新
	 * 
	 * @param info
	 *            检查更新得到的版本信息 */
	public void onFinishCheck(UpdateInfo info);
}
