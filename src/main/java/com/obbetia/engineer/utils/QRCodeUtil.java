/*
 * Encodes text into a black-and-white QR bitmap with ZXing, and can paint a scaled logo over its
 * centre.
 */
package com.obbetia.engineer.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QRCodeUtil {

	private static final int SIZE = 400;

	/**
	 * content 的二维码图片，logo 不为空时画在中间；content 为空或无法编码时返回null
	 */
	public static Bitmap createImage(String content, Bitmap logo) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// UTF-8 lets non-ASCII content, such as Chinese text, be encoded.
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// Highest correction level. MARGIN 1 keeps a one-module quiet border, narrower than the
		// library's default.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
		} catch (WriterException e) {
			return null;
		}
		// The matrix can be larger than SIZE when the content needs more modules, so the sizes are
		// read from it rather than assumed.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major order: module (x, y) goes to y * width + x, black when set and white
				// otherwise.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		if (logo != null) {
			// logo 占边长的五分之一，H 级纠错足以容下
			int side = width / 5;
			// With width 400, the logo is scaled to 80×80 and drawn at (160, 160), so its centre
			// falls on the bitmap's centre.
			Bitmap small = Bitmap.createScaledBitmap(logo, side, side, true);
			new Canvas(bitmap).drawBitmap(small, (width - side) / 2f, (height - side) / 2f, null);
		}
		return bitmap;
	}
}
