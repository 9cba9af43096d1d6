/*
 * Static fields that live for the whole process: every screen that reads them shares the same list
 * instances and count until something changes them.
 */
package com.obbetia.engineer.utils;

import com.obbetia.engineer.bean.photo.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片的共享列表：服务前、服务后各一份
 */
public class Bimp {

	/** 已选图片数 */
	public static int max = 0;

	public static List<ImageItem> tempBeforeSelectBitmap = new ArrayList<ImageItem>();

	public static List<ImageItem> tempAfterSelectBitmap = new ArrayList<ImageItem>();
}
