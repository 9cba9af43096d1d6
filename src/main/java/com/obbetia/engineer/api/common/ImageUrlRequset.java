/*
 * Reads the list of carousel images from the response's data.list into ImageUrlItem objects, each
 * holding a link and an image URL. The request sends no parameters and targets GET_IMAGEURL_URL.
 */
package com.obbetia.engineer.api.common;

import com.hysd.android.platform.net.base.ResultItem;
import com.obbetia.engineer.api.common.data.ImageUrlResult;
import com.obbetia.engineer.bean.common.ImageUrlItem;
import com.obbetia.engineer.common.GlobalConstants;
import com.obbetia.engineer.api.base.BaseRequest;
import com.obbetia.engineer.api.base.IReturnCallback;

import java.util.ArrayList;
import java.util.List;

/***
 * 获取轮播
 */
public class ImageUrlRequset extends BaseRequest<ImageUrlResult> {

	public ImageUrlRequset(Object owner, IReturnCallback<ImageUrlResult> returnBack) {
		super(owner, returnBack);
	}

	@Override
	protected ImageUrlResult getResultObj() {
		return new ImageUrlResult();
	}

	@Override
	protected void buildParams() {
		
	}

	@Override
	protected void parseData(ImageUrlResult result, ResultItem representation) {
		ResultItem tempItem = (ResultItem) representation.get("data");
		// The cast assumes "list" holds ResultItem entries. A missing "data" or "list" returns
		// early and leaves result.listitems unset.
		List<ResultItem> urlList = tempItem == null ? null : (List<ResultItem>) tempItem.get("list");
		if (urlList == null) {
			return;
		}
		List<ImageUrlItem> imgItem = new ArrayList<ImageUrlItem>();
		for (int i = 0; i < urlList.size(); i++) {
			ResultItem tmp = urlList.get(i);
			ImageUrlItem imgUrlItem = new ImageUrlItem();
			imgUrlItem.setImgLink(tmp.getString("image_link"));
			// The key is read exactly as "image_u_r_l", so a response that uses a different key
			// yields a null URL.
			imgUrlItem.setImgUrl(tmp.getString("image_u_r_l"));
			imgItem.add(imgUrlItem);
		}
		result.listitems = imgItem;
	}

	@Override
	protected String getTypeURL() {
		return GlobalConstants.Common.GET_IMAGEURL_URL;
	}

}
