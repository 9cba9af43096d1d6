/*
 * Shows one remote image. The activity inflates the image layout, sets its title and asks
 * ImageLoaderManager to load a fixed URL into the qrcode_bitmap view.
 */
package com.obbetia.engineer.ui.demo;

import android.os.Bundle;
import android.widget.ImageView;

import com.hysd.android.platform.net.http.image.ImageLoaderManager;
import com.obbetia.engineer.R;
import com.obbetia.engineer.ui.basic.BasicActivity;

/**
 * 图片下载测试
 */
public class ImageActivity extends BasicActivity {

    @Override
    protected void initLogics() {
        //默认不需要处理任务业务数据
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        setTitleName(R.string.title_imgshow);

        ImageView bitmap = (ImageView) findViewById(R.id.qrcode_bitmap);

        // The loader gets the activity together with the target view; the call only starts the
        // load, and the image appears once loading finishes.
        ImageLoaderManager.getIntance().display(this,"http://h.hiphotos.baidu.com/image/pic/item/203fb80e7bec54e7f14e9ce2bf389b504ec26aa8.jpg", bitmap);
    }


}
