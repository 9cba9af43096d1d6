/*
 * Previews one image: the URL from the "picUrl" extra is loaded by the shared image loader into a
 * zoomable PhotoView, under a preview title.
 */
package com.obbetia.engineer.ui.basic;

import android.os.Bundle;

import com.hysd.android.platform.net.http.image.ImageLoaderManager;
import com.obbetia.engineer.R;
import com.obbetia.engineer.ui.photo.zoom.PhotoView;

public class PhotoActivity extends BasicActivity{

	private PhotoView photoView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.r_activity_pic);
		setTitleName(R.string.preview);
		photoView = (PhotoView) findViewById(R.id.pic_im);
		String url = getIntent().getStringExtra("picUrl");
		ImageLoaderManager.getIntance().display(this, url, photoView);
	}
	
	@Override
	protected void initLogics() {
	}

}
