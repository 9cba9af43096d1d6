/*
 * Holds a folder name, its image list and a count that starts at 0 and is not kept equal to the
 * list's size here.
 */
package com.obbetia.engineer.bean.photo;

import java.util.List;

/**
 * 封装了图片文件夹目录的一些基本信息
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
