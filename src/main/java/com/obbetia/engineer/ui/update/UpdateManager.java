/*
 * Compares the installed app's version code with a server VersionInfo and, when the server's code
 * is higher, shows a SystemDialog that offers the upgrade. Confirming calls updateApk, which
 * starts an UpdateThread to download the apk into the upgrade directory while a DownloadDialog
 * shows its progress. A forced upgrade gives no way out: the prompt has no cancel button and
 * neither dialog can be cancelled.
 */
package com.obbetia.engineer.ui.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.user.VersionInfo;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.ui.view.SystemDialog;
import com.obbetia.engineer.utils.UpdateThread;

import java.io.File;

/**
 * 版本号读取、升级提示和apk下载
 */
public class UpdateManager {

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// When the package info is missing the version counts as 0, so any positive server version
		// will then prompt an upgrade.
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 服务器的版本比当前安装的新时提示升级；强制升级时只能选择升级，提示框不能关掉
	 */
	public static void checkUpdate(final Context context, final VersionInfo bean) {
		// Only a strictly higher server code prompts: with 12 installed, a server code of 13 shows
		// the dialog and 12 returns here.
		if (bean == null || bean.getVersionCode() <= getVersionCode(context)) {
			return;
		}
		SystemDialog dialog = new SystemDialog(context);
		dialog.setTitle(context.getString(R.string.soft_update_title));
		dialog.showTitle();
		dialog.setMessage(bean.getContent() == null ? context.getString(R.string.soft_update_info) : bean.getContent());
		dialog.setOnConfirmClickListener(context.getString(R.string.soft_update_updatebtn), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateApk(context, bean);
			}
		});
		if (bean.isForce()) {
			dialog.setBtnCancelVisibility(View.GONE);
			// The dialog is also made non-cancelable, so the back key cannot dismiss a forced
			// prompt.
			dialog.setCancelable(false);
		} else {
			dialog.setOnCancelClickListener(context.getString(R.string.soft_update_later), null);
		}
		dialog.show();
	}

	/**
	 * 下载新版apk到升级目录并显示进度，下载完成后 UpdateThread 打开安装；非强制升级可取消下载
	 */
	public static void updateApk(Context context, VersionInfo bean) {
		String path = GlobalConstants.AppDirConstants.UPGRADE;
		new File(path).mkdirs();
		// The file name carries the target version: a version name of 2.1.0 gives <package
		// name>_2.1.0.apk in the upgrade directory.
		String apkName = context.getPackageName() + "_" + bean.getVersionName() + ".apk";
		DownloadDialog progressDialog = new DownloadDialog(context);
		// The thread is final so that the cancel listener below can stop it.
		final UpdateThread thread = new UpdateThread(context, bean.getDownUrl(), path, apkName, progressDialog);
		if (bean.isForce()) {
			progressDialog.setCancelable(false);
		} else {
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					thread.stopRequest();
				}
			});
		}
		// The dialog is shown before the thread starts, so that onCreate has built its bar before
		// the first progress report arrives.
		progressDialog.show();
		thread.start();
	}

	/**
	 * UpdateThread 通过 ProgressDialog 的 setMax/setProgress/dismiss 报告进度（在下载线程里），
	 * 这里把进度画在 softupdate_progress 布局的进度条上
	 */
	private static class DownloadDialog extends ProgressDialog {
		/**
		 * Null until onCreate runs; until then setMax and setProgress fall back to ProgressDialog,
		 * and onCreate copies those stored values onto this bar.
		 */
		private ProgressBar progressBar;

		DownloadDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setContentView(R.layout.softupdate_progress);
			progressBar = (ProgressBar) findViewById(R.id.update_progress);
			progressBar.setMax(getMax());
			progressBar.setProgress(getProgress());
		}

		@Override
		public void setMax(int max) {
			if (progressBar != null) {
				progressBar.setMax(max);
			} else {
				super.setMax(max);
			}
		}

		@Override
		public void setProgress(int value) {
			if (progressBar != null) {
				progressBar.setProgress(value);
			} else {
				super.setProgress(value);
			}
		}
	}
}
