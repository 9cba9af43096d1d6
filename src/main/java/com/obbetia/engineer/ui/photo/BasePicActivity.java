package com.obbetia.engineer.ui.photo;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.photo.ImageItem;
import com.obbetia.engineer.ui.basic.BasicActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen base that gets pictures from the camera or the gallery. openPicDialog asks "camera or
 * album" for one picture, scales it to the wanted size (cropped to that aspect when asked), saves
 * it under the request code as file name, shows it in the given ImageView and hands its path to
 * the callback. openMultiPicDialog hands back one or more picked pictures as they are.
 */
public abstract class BasePicActivity extends BasicActivity {

	/**
	 * Only these two codes are handled here; any other result is left to super.onActivityResult.
	 */
	private static final int REQ_CAMERA = 3001;
	private static final int REQ_ALBUM = 3002;

	public interface GetPicCallBack {
		void getPicCallBack(String reqCode, ImageView iv, String imgFullPathName);
	}

	public interface GetMultiPicCallBack {
		void getPicCallBack(String reqCode, List<ImageItem> pic);
	}

	/**
	 * State of the one open request; each openPicDialog or openMultiPicDialog call replaces it.
	 */
	private String mReqCode;
	private int mOutWidth;
	private int mOutHeight;
	private ImageView mTargetView;
	private boolean mCrop;
	private GetPicCallBack mPicCallBack;
	private GetMultiPicCallBack mMultiPicCallBack;
	private File mCameraFile;

	/**
	 * @param reqCode  request code, also the file name of the result (e.g. "uphoto.jpeg")
	 * @param width    width of the result in pixels
	 * @param height   height of the result in pixels
	 * @param iv       shows the result
	 * @param crop     true: cut to width:height and scale to exactly that size; false: only
	 *                 scale down to fit in it
	 */
	public void openPicDialog(String reqCode, int width, int height, ImageView iv, boolean crop,
			GetPicCallBack callBack) {
		mReqCode = reqCode;
		mOutWidth = width;
		mOutHeight = height;
		mTargetView = iv;
		mCrop = crop;
		mPicCallBack = callBack;
		// Only one callback is set at a time; that choice decides which branch onActivityResult
		// takes.
		mMultiPicCallBack = null;
		showChooser(false);
	}

	public void openMultiPicDialog(String reqCode, GetMultiPicCallBack callBack) {
		mReqCode = reqCode;
		mMultiPicCallBack = callBack;
		mPicCallBack = null;
		showChooser(true);
	}

	private void showChooser(final boolean multi) {
		String[] items = { getString(R.string.camera_text), getString(R.string.album) };
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					openCamera();
				} else {
					openAlbum(multi);
				}
			}
		}).show();
	}

	private File getPicDir() {
		// Falls back to the internal files folder when external storage is not available.
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = getFilesDir();
		}
		dir.mkdirs();
		return dir;
	}

	private void openCamera() {
		// The time in the name makes every shot a new file; the camera writes into it through
		// EXTRA_OUTPUT.
		mCameraFile = new File(getPicDir(), "camera_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
		startActivityForResult(intent, REQ_CAMERA);
	}

	private void openAlbum(boolean multi) {
		Intent intent;
		if (multi) {
			// Multiple choice needs GET_CONTENT with EXTRA_ALLOW_MULTIPLE; the picks then come
			// back as ClipData.
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQ_ALBUM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode != REQ_CAMERA && requestCode != REQ_ALBUM) || resultCode != RESULT_OK) {
			return;
		}
		List<String> paths = new ArrayList<String>();
		if (requestCode == REQ_CAMERA) {
			// A missing or empty file means the camera saved nothing.
			if (mCameraFile != null && mCameraFile.length() > 0) {
				paths.add(mCameraFile.getAbsolutePath());
			}
		} else if (data != null) {
			// Several picks arrive in ClipData; a single pick may arrive only in getData.
			ClipData clip = data.getClipData();
			if (clip != null) {
				for (int i = 0; i < clip.getItemCount(); i++) {
					addCopy(clip.getItemAt(i).getUri(), paths);
				}
			} else if (data.getData() != null) {
				addCopy(data.getData(), paths);
			}
		}
		// No usable picture gives a toast and no callback.
		if (paths.isEmpty()) {
			showToast(R.string.system_no_picture);
			return;
		}
		if (mMultiPicCallBack != null) {
			List<ImageItem> pics = new ArrayList<ImageItem>();
			for (String path : paths) {
				ImageItem item = new ImageItem();
				item.setImagePath(path);
				pics.add(item);
			}
			mMultiPicCallBack.getPicCallBack(mReqCode, pics);
		} else if (mPicCallBack != null) {
			// Single mode only uses the first picture.
			Bitmap bitmap = scale(paths.get(0));
			if (bitmap == null) {
				showToast(R.string.system_no_picture);
				return;
			}
			// The request code is the file name, so the same request code overwrites its previous
			// result.
			File out = new File(getPicDir(), mReqCode);
			if (!save(bitmap, out)) {
				showToast(R.string.system_no_picture);
				return;
			}
			if (mTargetView != null) {
				mTargetView.setImageBitmap(bitmap);
			}
			mPicCallBack.getPicCallBack(mReqCode, mTargetView, out.getAbsolutePath());
		}
	}

	/** Copies a picked picture into the app's picture folder and adds the copy's path. */
	private void addCopy(Uri uri, List<String> paths) {
		if (uri == null) {
			return;
		}
		// paths.size() keeps copies made within the same millisecond apart.
		File file = new File(getPicDir(), "pick_" + System.currentTimeMillis() + "_" + paths.size() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return;
			}
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			paths.add(file.getAbsolutePath());
		} catch (IOException e) {
			// A partly written copy is removed and its path is not added.
			file.delete();
		} finally {
			close(in);
			close(out);
		}
	}

	/** Decodes the picture to the wanted size; null if it is no picture. */
	private Bitmap scale(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// First pass reads only the size, so the sample size can be chosen without decoding the
		// full picture.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Largest power of two that keeps both sides at least the target; e.g. 4000x3000 for
		// 800x600 stops at 4, decoding 1000x750.
		while (opts.outWidth / (sample * 2) >= mOutWidth && opts.outHeight / (sample * 2) >= mOutHeight) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap src = BitmapFactory.decodeFile(path, opts);
		if (src == null) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		if (mCrop) {
			// 按目标宽高比居中裁剪, 再缩放到目标大小
			float ratio = mOutWidth / (float) mOutHeight;
			int cw = w;
			// E.g. 1000x750 for a square target: ch 1000 exceeds 750, so a 750x750 square is cut
			// from x 125.
			int ch = Math.round(w / ratio);
			if (ch > h) {
				ch = h;
				cw = Math.round(h * ratio);
			}
			Bitmap cut = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
			return Bitmap.createScaledBitmap(cut, mOutWidth, mOutHeight, true);
		}
		float s = Math.min(mOutWidth / (float) w, mOutHeight / (float) h);
		// Fit mode never enlarges; a picture already inside the target is returned as decoded.
		if (s >= 1) {
			return src;
		}
		// max(1, ...) keeps a very thin picture from rounding a side down to zero.
		return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(w * s)), Math.max(1, Math.round(h * s)), true);
	}

	private boolean save(Bitmap bitmap, File file) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Always written as JPEG at quality 90, whatever extension the request code has.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			return false;
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
