/*
 * Shared helpers for starting screens, calling, texting and showing feedback. Each starter builds
 * an Intent, copies the optional extras, and adds FLAG_ACTIVITY_NEW_TASK when the context is not
 * an Activity; waiting for a result and finishing the current screen need an Activity.
 */
package com.obbetia.engineer.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.ui.view.MyToast;
import com.obbetia.engineer.ui.view.TipsDialog;

import java.io.File;

/**
 * 界面跳转、拨号短信、提示等公共方法
 */
public class UIHelper {

	/**
	 * 打开 target 页面，extras 可为null；isFinish 为true时关闭当前页面
	 */
	public static void forwardTargetActivity(Context from, Class<?> target, Bundle extras, boolean isFinish) {
		forwardStartActivity(from, target, extras, isFinish);
	}

	/**
	 * 同上，context 可以不是Activity（如推送点击时的应用上下文），此时在新任务中打开
	 */
	public static void forwardStartActivity(Context context, Class<?> target, Bundle extras, boolean isFinish) {
		Intent intent = new Intent(context, target);
		if (extras != null) {
			intent.putExtras(extras);
		}
		if (!(context instanceof Activity)) {
			// Starting an activity from a non-Activity context without this flag makes Android
			// throw, because there is no task to put it in.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		// finish() runs after startActivity, so the new screen is already requested when the
		// current one closes; with a non-Activity context, isFinish has no effect.
		if (isFinish && context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	/**
	 * 打开 target 页面并等待其结果，from 必须是Activity，结果回到它的 onActivityResult
	 */
	public static void forwardTargetResultActivity(Context from, Class<?> target, Bundle extras, int requestCode) {
		// A from that is not an Activity fails with ClassCastException at the cast below, after
		// the Intent is built.
		Intent intent = new Intent(from, target);
		if (extras != null) {
			intent.putExtras(extras);
		}
		((Activity) from).startActivityForResult(intent, requestCode);
	}

	/** 拨打电话；没有拨号权限时打开拨号盘 */
	public static void callMobile(Context context, String mobile) {
		// ACTION_CALL dials straight away but needs CALL_PHONE; ACTION_DIAL only fills in the
		// dialler and needs no permission.
		boolean canCall = context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
		Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** 打开短信编辑，收件人为 mobile */
	public static void sendSms(Context context, String mobile) {
		// ACTION_SENDTO with an smsto: URI reaches messaging apps only, with mobile filled in as
		// the recipient.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void showMsg(Context context, String msg) {
		MyToast.showMakeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 只有一个按钮的提示框，按钮文字为 btnText */
	public static void showDialog(Context context, String msg, String btnText) {
		TipsDialog dialog = new TipsDialog(context);
		dialog.setMsg(msg);
		// The button text is set with a null listener, so what a tap does is left to TipsDialog.
		dialog.setOnOkClickListener(btnText, null);
		dialog.show();
	}

	/** 列表项之间留出透明间隔 */
	public static void setListViewAttribute(ListView listView) {
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		// This must follow setDivider, which resets the divider height to the drawable's intrinsic
		// height. The dp value goes through DensityUtil to become pixels.
		listView.setDividerHeight(DensityUtil.dip2px(listView.getContext(), GlobalConstants.DIVIDER_HEIGHT));
	}

	/** 安装下载好的apk */
	public static void openApkFile(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file: URI to the apk with the package MIME type, so the system installer opens it.
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		// Always added, so any Context, Activity or not, can start the install.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
