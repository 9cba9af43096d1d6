/*
 * Fills a grid of category icons, each with a BadgeView that shows a pending count. getView shows
 * the icon and name for entries with a non-empty name. Blank entries are made INVISIBLE, so the
 * cell keeps its space. SetViewCount reads the counts from UserContext.getNewMessage() and maps
 * grid ids 1 to 4 to its four counters. The caller's list is held by reference, and setHide(true)
 * stops getView from touching the badges.
 */
package com.obbetia.engineer.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.user.GridViewIcon;
import com.obbetia.engineer.ui.view.BadgeView;
import com.obbetia.engineerlibs.bean.common.TipsNumItem;
import com.obbetia.engineer.common.UserContext;

import java.util.List;

public class HomeClassTypeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	private List<GridViewIcon> mDatas;
	/**
	 * Set with setHide. When true, getView leaves each badge as it was.
	 */
	private boolean isHide = false;

	public HomeClassTypeAdapter(Context context, List<GridViewIcon> datas) {
		this.mContext = context;
		this.mDatas = datas;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public GridViewIcon getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		if (convertView == null) {
			mHolder = new Holder();
			convertView = inflater.inflate(R.layout.home_class_item, null);

			mHolder.count = (LinearLayout) convertView
					.findViewById(R.id.class_count);
			mHolder.image = (ImageView) convertView
					.findViewById(R.id.class_image);
			mHolder.name = (TextView) convertView.findViewById(R.id.class_name);
			// The BadgeView is created once per inflated row and attached to the count layout, so
			// a recycled row reuses the same badge.
			mHolder.badge = new BadgeView(mContext, mHolder.count);
			convertView.setTag(mHolder);

		} else {
			mHolder = (Holder) convertView.getTag();
		}
		GridViewIcon viewIcon = mDatas.get(position);
		if (!TextUtils.isEmpty(viewIcon.getName())) {
			mHolder.image.setVisibility(View.VISIBLE);
			mHolder.name.setVisibility(View.VISIBLE);
			mHolder.image.setImageResource(viewIcon.getResId());
			mHolder.name.setText(viewIcon.getName());
			// When isHide is true, and also for blank entries, the badge is not reset, so a
			// recycled row keeps whatever badge it last showed.
			if (!isHide) {
				SetViewCount(viewIcon.getId(), mHolder.badge);
			}
		} else {
			mHolder.image.setVisibility(View.INVISIBLE);
			mHolder.name.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * The badge is cleared and hidden before any lookup, so a recycled row never shows a stale
	 * number. The count stays 0, leaving the badge hidden, when there is no message item or the id
	 * is outside 1 to 4. For example, id 2 with an install count of 5 shows "5", while a count of
	 * 0 stays hidden.
	 */
	public void SetViewCount(int id, BadgeView badge) {
		int count = 0;
		badge.setText("");
		badge.hide();
		TipsNumItem item = UserContext.getNewMessage();
		if (item != null) {
			switch (id) {
			case 1:
				count = item.getIxiNum();
				break;
			case 2:
				count = item.getInstallNum();
				break;
			case 3:
				count = item.getWarrantyNum();
				break;
			case 4:
				count = item.getMessageNum();
				break;
			}
		}
		if (count > 0) {
			badge.setText(count + "");
			badge.show();
		}
	}

	/**
	 * Views cached per row. count is the layout the badge is attached to, not a number.
	 */
	class Holder {
		ImageView image;
		TextView name;
		BadgeView badge;
		LinearLayout count;
	}

	public boolean isHide() {
		return isHide;
	}

	public void setHide(boolean isHide) {
		this.isHide = isHide;
	}
}
