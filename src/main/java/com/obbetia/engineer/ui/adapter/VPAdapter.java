/*
 * Pages images as a carousel driven by a Handler that the caller supplies. Each page's touch
 * listener removes pending CAROUSEL_IMAGE messages while a finger is down. When the touch counts
 * as a tap, it sends SHOW_IMAGEWEB with the image's link. On release or cancel it schedules
 * CAROUSEL_IMAGE again 3000 ms later. The touch-tracking fields belong to the adapter, so all
 * pages share them.
 */
package com.obbetia.engineer.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hysd.android.platform.net.http.image.ImageLoaderManager;
import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.common.ImageUrlItem;
import com.obbetia.engineer.common.GlobalMessageType.CommonMessageType;

import java.util.List;

/**
 * Pager over images. With more than one image the count is Integer.MAX_VALUE and positions wrap
 * via modulo, giving endless paging; a single image gives one page, an empty list none.
 */
public class VPAdapter extends PagerAdapter{

	private Context context;
	private List<ImageUrlItem> list ;
	private Handler handler ;
	
	/**
	 * Used as the time window, in milliseconds, for isConsideredDoubleTap.
	 */
	private final int DOUBLE_TAP_TIMEOUT = 200;
	private MotionEvent mPreviousUpEvent;
	private MotionEvent mCurrentDownEvent;
	/**
	 * Total finger travel in pixels on each axis since the last down, plus that down's position
	 * and time. All pages write to these same fields.
	 */
	private int moveX ,moveY ;
	private float DownX,DownY ;
	private long currentMS ;
	
	
	
	
	public VPAdapter(Context context, List list,Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler ;
		
	}

	@Override
	public int getCount() {
		return (list.size()<=1) ? list.size() : Integer.MAX_VALUE ;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	
	

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = View.inflate(context, R.layout.image_item, null);

		ImageView img = (ImageView) v.findViewById(R.id.img_item);
		// The modulo maps the large virtual position to a real index: with 3 images, position 7
		// maps to index 1.
		final ImageUrlItem item = list.get(position%list.size());
		img.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Removing the pending advance message keeps the carousel still while the
					// finger is down.
					handler.removeMessages(CommonMessageType.CAROUSEL_IMAGE);
					DownX = event.getX();
					DownY= event.getY();
					moveX = 0 ;
					moveY = 0 ;
					currentMS = System.currentTimeMillis() ;
					return true;
				case MotionEvent.ACTION_MOVE:
					// Adding absolute step distances means back-and-forth movement still counts,
					// not just net displacement.
					moveX += Math.abs((event.getX() -DownX))  ;
					moveY += Math.abs((event.getY() -DownY) );
					DownX = event.getX();
					DownY = event.getY();
					return true;
				case MotionEvent.ACTION_UP:
					long currentMS2 = System.currentTimeMillis() ;
					// A touch counts as a tap unless it lasted over 200 ms and moved over 20 px on
					// some axis. A 150 ms press with 50 px of travel still counts as a tap.
					if(!(currentMS2 - currentMS>200 && (moveX > 20 || moveY >20))){
						Message msg = new Message();
						msg.what = CommonMessageType.SHOW_IMAGEWEB ;
						msg.obj = item.getImgLink() ;
						handler.sendMessage(msg);
					}
					handler.sendEmptyMessageDelayed(CommonMessageType.CAROUSEL_IMAGE, 3000L);
					return true ;
				case MotionEvent.ACTION_CANCEL:
					handler.sendEmptyMessageDelayed(CommonMessageType.CAROUSEL_IMAGE, 3000L);
					return true ;
			default:
				return true ;
				}
			}
		});

		// The view is loaded asynchronously into img from the image URL.
		ImageLoaderManager.getIntance().display(null, item.getImgUrl(), img);
		container.addView(v);
		return v;

	}

	/**
	 * True when the second down comes within 200 ms of the first up and less than 100 px away. For
	 * example, dx 60 and dy 80 give 3600 + 6400 = 10000, which is not below the limit, so the
	 * result is false.
	 */
	private boolean isConsideredDoubleTap(MotionEvent firstDown,
			MotionEvent firstUp, MotionEvent secondDown) {
		// Make sure the previous tap happens recently
		if (secondDown.getEventTime() - firstUp.getEventTime() > DOUBLE_TAP_TIMEOUT) {
			return false;
		}
		int deltaX = (int) firstUp.getX() - (int) secondDown.getX();
		int deltaY = (int) firstUp.getY() - (int) secondDown.getY();
		return deltaX * deltaX + deltaY * deltaY < 10000;
	}
 
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the view that instantiateItem returned, which isViewFromObject matches by
		// identity.
		container.removeView((View) object);
	}

}
