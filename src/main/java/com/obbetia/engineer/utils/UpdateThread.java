/*
 * Downloads a file with HTTP GET into path/apkName on its own thread and reports the byte count to
 * a ProgressDialog. The dialog is dismissed when the download finishes or fails. The finished file
 * goes to UIHelper.openApkFile unless stopRequest was called first. The dialog's maximum is the
 * response's Content-Length, so progress is counted in bytes.
 */
package com.obbetia.engineer.utils;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * app升级处理线程
 * 
 */
public class UpdateThread extends Thread {

	private String url;
	private String path;
	private String apkName;
	private Context context;
	private Thread runThread;
	private ProgressDialog progressBar;
	/**
	 * Volatile because stopRequest writes it from another thread while the loop in run reads it.
	 */
	private volatile boolean stopRequested;

	public UpdateThread(Context context, String url, String path, String apkName, ProgressDialog progressBar) {
		super();
		this.context = context;
		this.url = url;
		this.path = path;
		this.apkName = apkName;
		this.progressBar = progressBar;
	}

	@Override
	public void run() {
		stopRequested = false;
		runThread = Thread.currentThread();

		HttpClient client = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		FileOutputStream fos = null;
		try {
			HttpResponse response = client.execute(httpget);
			HttpEntity he = response.getEntity();
			final long allLength = he.getContentLength();

			progressBar.setMax((int) allLength);

			// A Content-Length of -1 means the size is unknown, and the download is dropped before
			// any file is created.
			if (allLength == -1) {
				progressBar.dismiss();
				return;
			}

			InputStream is = he.getContent();
			if (is != null) {
				File file = new File(path, apkName);
				fos = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				int ch = -1;

				int count = 0;

				// The stop flag is checked after each read of up to 1024 bytes, so a stop takes
				// effect at the next chunk.
				while ((ch = is.read(buf)) != -1 && !stopRequested) {
					fos.write(buf, 0, ch);
					count += ch;
					progressBar.setProgress(count);
				}
			}
			fos.flush();
			progressBar.dismiss();
			// 安装文件 (取消的下载不安装)
			if (stopRequested) {
				// A stopped download leaves a partial file, which is not opened.
				return;
			}
			String filePath = path + "/" + apkName;
			UIHelper.openApkFile(context, filePath);
		} catch (Exception e) {
			progressBar.dismiss();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void stopRequest() {
		this.stopRequested = true;
		if (runThread != null) {
			runThread.interrupt();
		}
	}

}
