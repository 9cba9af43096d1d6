/*
 * Edits an AHSettingBean filter: the time period, the order status and, depending on type, either
 * the check status (1) or the activation status (2). redrawSetting shows the bean's names in three
 * TextViews and stores each code in that view's tag. Tapping a field opens a DropDownListDialog
 * built from a fixed code-to-label map, and the pick changes only that field's text and tag. The
 * bean is written only when OK is pressed: the three tags are copied back and the listener is
 * notified, so closing the dialog any other way leaves the setting unchanged. The context must be
 * an Activity.
 */
package com.obbetia.engineer.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.transRegion.AHSettingBean;
import com.obbetia.engineer.ui.view.DropDownListDialog.OnDropDownListClickListener;

import java.util.Map;
import java.util.TreeMap;

public class EasyTemprolityDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Context context;
	private TextView tvDateType;
	private TextView tvOrderStatus;
	private TextView tvStatusLable;
	private TextView tvStatus;
	private Button btn;
	private AHSettingBean setting;
	private TimeDialog dialog;
	/**
	 * 1 selects the check-status field and 2 the activation field; with any other value the third
	 * field keeps its layout text and OK writes nothing for it.
	 */
	private int type = 1;
	private DropDownListDialog sDialog;

	public EasyTemprolityDialog(Context context, AHSettingBean setting, int type) {
		super(context, R.style.payDialog);
		this.context = context;
		this.setting = setting;
		this.type = type;
		setContentView(R.layout.easy_temporality_dialog);
		Window window = this.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.CENTER;
		Display dp = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		wl.width = (int) (dp.getWidth() * 0.75);
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wl);
		bindView();
	}

	public void setOnEasyDialogClickListener(
			OnEasyDialogClickListener onEasyDialogClickListener) {
		this.onEasyDialogClickListener = onEasyDialogClickListener;
	}

	/**
	 * Must be set before OK is pressed, because onClick calls it without a null check.
	 */
	private OnEasyDialogClickListener onEasyDialogClickListener;

	private void bindView() {
		tvDateType = (TextView) findViewById(R.id.tv_dateType);
		tvOrderStatus = (TextView) findViewById(R.id.tv_orderStatus);
		tvStatusLable = (TextView) findViewById(R.id.tv_statusLable);
		tvStatus = (TextView) findViewById(R.id.tv_status);
		btn = (Button) findViewById(R.id.btn_easy_temporality_ok);

		tvDateType.setOnClickListener(this);
		tvOrderStatus.setOnClickListener(this);
		tvStatus.setOnClickListener(this);
		btn.setOnClickListener(this);

		redrawSetting();
	}

	private void redrawSetting() {
		tvDateType.setText(setting.getDayName());
		// The tag holds the code that OK writes back, while the text is only for display.
		tvDateType.setTag(setting.getDay());

		tvOrderStatus.setText(setting.getStatusName());
		tvOrderStatus.setTag(setting.getStatusType());

		// The same third TextView serves both modes, so type decides its label, its value and
		// which bean field OK updates.
		if (type == 1) {
			tvStatusLable.setText("核查状态");
			tvStatus.setText(setting.getCheckName());
			tvStatus.setTag(setting.getCheckType());
		} else if (type == 2) {
			tvStatusLable.setText("激活状态");
			tvStatus.setText(setting.getActiveName());
			tvStatus.setTag(setting.getActiveType());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_dateType:
			// Keys are day counts, with months counted as multiples of 31 (62 for two months), and
			// the TreeMap lists them in ascending order.
			final Map<Integer, Object> list = new TreeMap<Integer, Object>();
			list.put(3, "3天");
			list.put(7, "7天");
			list.put(15, "15天");
			list.put(31, "1个月");
			list.put(62, "2个月");
			list.put(93, "3个月");
			// Preselects the value saved in the bean, not the field's tag, so reopening after an
			// unconfirmed pick starts from the saved value again.
			sDialog = new DropDownListDialog(context,
					String.valueOf(setting.getDay()), list);
			sDialog.show();
			// Set after show(); the listener is read only when the picker's OK is clicked, so this
			// order still works.
			sDialog.setOnDropDownListClickListener(new OnDropDownListClickListener() {
				@Override
				public void onClick(View click, int key) {
					sDialog.dismiss();
					// The key comes from this same map, so the lookup always finds a label.
					tvDateType.setText(list.get(key).toString());
					tvDateType.setTag(key);
				}
			});

			break;
		case R.id.tv_orderStatus:
			final Map<Integer, Object> listType = new TreeMap<Integer, Object>();
			// Codes 0, 1 and 2 stand for completed, not completed and all; the two status maps
			// below use the same 0/1/2 pattern.
			listType.put(0, "已完单");
			listType.put(1, "未完单");
			listType.put(2, "所有");
			sDialog = new DropDownListDialog(context,
					String.valueOf(setting.getStatusType()), listType);
			sDialog.show();
			sDialog.setOnDropDownListClickListener(new OnDropDownListClickListener() {
				@Override
				public void onClick(View click, int key) {
					sDialog.dismiss();
					tvOrderStatus.setText(listType.get(key).toString());
					tvOrderStatus.setTag(key);
				}
			});
			break;
		case R.id.tv_status:
			if (type == 1) {
				final Map<Integer, Object> checkType = new TreeMap<Integer, Object>();
				checkType.put(0, "已核查");
				checkType.put(1, "未核查");
				checkType.put(2, "所有");
				sDialog = new DropDownListDialog(context,
						String.valueOf(setting.getCheckType()), checkType);
				sDialog.show();
				sDialog.setOnDropDownListClickListener(new OnDropDownListClickListener() {
					@Override
					public void onClick(View click, int key) {
						sDialog.dismiss();
						tvStatus.setText(checkType.get(key).toString());
						tvStatus.setTag(key);
					}
				});
			} else if (type == 2) {
				final Map<Integer, Object> statusType = new TreeMap<Integer, Object>();
				statusType.put(0, "已激活");
				statusType.put(1, "未激活");
				statusType.put(2, "所有");
				sDialog = new DropDownListDialog(context,
						String.valueOf(setting.getActiveType()), statusType);
				sDialog.show();
				sDialog.setOnDropDownListClickListener(new OnDropDownListClickListener() {
					@Override
					public void onClick(View click, int key) {
						sDialog.dismiss();
						tvStatus.setText(statusType.get(key).toString());
						tvStatus.setTag(key);
					}
				});
			}
			break;
		case R.id.btn_easy_temporality_ok:
			// The tags are Integers set by redrawSetting or by a picker callback, so these casts
			// read the codes shown on screen.
			setting.setDay((Integer) tvDateType.getTag());
			setting.setStatusType((Integer) tvOrderStatus.getTag());
			if (type == 1) {
				setting.setCheckType((Integer) tvStatus.getTag());
			} else if (type == 2) {
				setting.setActiveType((Integer) tvStatus.getTag());
			}
			// The dialog stays open here; the listener has to close it.
			onEasyDialogClickListener.onEasyDialogClick(v);
			break;

		default:
			break;
		}
	}

	public interface OnEasyDialogClickListener {
		public void onEasyDialogClick(View v);
	}

}
