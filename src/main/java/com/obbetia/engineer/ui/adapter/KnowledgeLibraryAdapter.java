/*
 * Shows knowledge-library entries, each with a main title, a subtitle and a thumbnail loaded from
 * its image URL. Tapping an entry opens its detail URL in UserGoodsCheckWEB, passed under the key
 * "url". The caller's list is held by reference, so changes made to it appear after
 * notifyDataSetChanged. Entries with no detail URL show normally but ignore taps.
 */
package com.obbetia.engineer.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hysd.android.platform.net.http.image.ImageLoaderManager;
import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.knowledge.KnowledgeItem;
import com.obbetia.engineer.ui.transRegion.UserGoodsCheckWEB;
import com.obbetia.engineer.utils.UIHelper;

import java.util.List;

public class KnowledgeLibraryAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Supplied by the caller and read directly by getCount, getItem and getView. It must not be
	 * null.
	 */
	private List<KnowledgeItem> mData;

	public KnowledgeLibraryAdapter(Context context, List<KnowledgeItem> data) {
		this.mContext = context;
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		// The row is inflated only when no recycled view is offered. Its child views are cached in
		// a Holder kept as the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.knowledge_listview_item, null);
			mHolder = new Holder();
			mHolder.mainTitle = (TextView) convertView
					.findViewById(R.id.data_listview_item_maintext);
			mHolder.subTitle = (TextView) convertView
					.findViewById(R.id.data_listview_item_subtext);
			mHolder.imageTitle = (ImageView) convertView
					.findViewById(R.id.data_listview_item_image);

			mHolder.content = (LinearLayout) convertView
					.findViewById(R.id.data_content);

			convertView.setTag(mHolder);

		} else {
			mHolder = (Holder) convertView.getTag();
		}
		final KnowledgeItem item = mData.get(position);
		mHolder.mainTitle.setText(item.getMainTitle());
		mHolder.subTitle.setText(item.getSubTitle());
		// The URL goes to the shared ImageLoaderManager together with the target ImageView.
		// default_image is passed for both drawable arguments.
		String url = item.getImageUrl();

		// 加载缩略图
		ImageLoaderManager.getIntance().display(this, url, mHolder.imageTitle,
				R.drawable.default_image, R.drawable.default_image);

		// The listener captures the item bound at this position and is replaced on each bind, so a
		// recycled row opens the right entry.
		mHolder.content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = item.getDetailsUrl();
				// TextUtils.isEmpty covers both null and "", so entries without a detail URL do
				// nothing on tap.
				if (!TextUtils.isEmpty(url)) {
					Bundle data = new Bundle();
					data.putString("url", url);
					UIHelper.forwardTargetActivity(mContext,
							UserGoodsCheckWEB.class, data, false);
				}
			}
		});

		return convertView;
	}

	/**
	 * Views cached per row. content is the clickable area of the row.
	 */
	class Holder {
		TextView mainTitle, subTitle;
		ImageView imageTitle;
		LinearLayout content;
	}

}
