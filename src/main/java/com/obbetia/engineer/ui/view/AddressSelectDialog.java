/*
 * Lets the user pick a province, city and district on three linked wheels, then a street on a
 * fourth wheel. The constructor sizes the window, binds views and builds lookup maps from the
 * address tree before filling the wheels. Wheel changes cascade: a province change rebuilds the
 * city wheel, which rebuilds the district wheel, and each rebuild updates the public mCurrent
 * fields. The next button hands control to the caller, who loads streets and passes them back
 * through notifiAreaUpdate. The ok button reports to the caller and dismisses.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.common.AddressItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import com.obbetia.engineer.ui.view.wheelView.OnWheelChangedListener;
import com.obbetia.engineer.ui.view.wheelView.WheelView;
import com.obbetia.engineer.ui.view.wheelView.adapter.ArrayWheelAdapter;

public class AddressSelectDialog extends Dialog implements View.OnClickListener, OnWheelChangedListener {

    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;
    
    private Button mBtnNext;
    private Button mBtnOk;
    private TextView mTitleText;
    private LinearLayout addselect_layout;
    private View.OnClickListener clickListener;
    private WheelView mViewArea;
    private List<AddressItem> mAreaDatas;
    private List<AddressItem> mAdds;

    private AddressItem[] mProvinceDatas;
    /**
     * Maps a province code to that province's city list, which is used to refill the city wheel.
     */
    private LinkedHashMap<String, List<AddressItem>> mCitisDatasMap = new LinkedHashMap<String, List<AddressItem>>();
    /**
     * Maps a city code to its district list, across all provinces; if two cities share a code, the
     * later put replaces the earlier list.
     */
    private LinkedHashMap<String, List<AddressItem>> mDistrictDatasMap = new LinkedHashMap<String, List<AddressItem>>();

    /**
     * Public selections the caller reads after a click. mCurrentCity or mCurrentDistrict becomes
     * null when the chosen province or city has no children.
     */
    public AddressItem mCurrentProvice;
    public AddressItem mCurrentCity;
    public AddressItem mCurrentDistrict;
    public AddressItem mCurrentArea;
    public Context context;
	private View.OnClickListener okclickListener;

    public AddressSelectDialog(Context context, List<AddressItem> adds) {
        super(context, R.style.payDialog);
        this.context = context;
        this.mAdds = adds;
        setContentView(R.layout.address_select);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        Display dp = ((Activity) this.context).getWindowManager()
                .getDefaultDisplay();
        // The dialog width is 95% of the display width, so a 1080-pixel screen gives 1026 pixels.
        // The cast requires the context to be an Activity.
        params.width = (int) (dp.getWidth() * 0.95);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        initView();
        initListener();
        // initData must run before setData, because setData reads mProvinceDatas and the maps that
        // initData fills.
        initData();
        setData();
    }

    private void initData() {
        mProvinceDatas = new AddressItem[mAdds.size()];
        for (int i = 0; i < mAdds.size(); i++) {
            AddressItem item = mAdds.get(i);
            // A province's index in this array matches its row on the province wheel, which lets
            // updateCities look it up by wheel position.
            mProvinceDatas[i] = item;
            List<AddressItem> citys = item.getCitys();
            if (citys != null && citys.size() > 0) {
                for (int j = 0; j < citys.size(); j++) {
                    AddressItem cityItem = citys.get(j);
                    List<AddressItem> districts = cityItem.getDistricts();
                    // A city whose district list is null is stored as null, and updateDistrict
                    // treats that the same as an empty list.
                    mDistrictDatasMap.put(cityItem.getCity_code(), districts);
                }
            }
            // A province with null or empty cities is stored with an empty list; selecting it leaves
            // the city and district wheels empty and no city or district chosen.
            mCitisDatasMap.put(item.getProvince_code(), citys != null ? citys : new ArrayList<AddressItem>());
        }

    }

    private void initView() {
        mViewProvince = (WheelView) findViewById(R.id.id_province);
        mViewCity = (WheelView) findViewById(R.id.id_city);
        mViewDistrict = (WheelView) findViewById(R.id.id_district);
        mViewArea = (WheelView) findViewById(R.id.id_area);
        
        addselect_layout = (LinearLayout) findViewById(R.id.addselect_layout);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mBtnOk = (Button) findViewById(R.id.btn_ok);
    }

    private void initListener() {
        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        mViewDistrict.addChangingListener(this);
        mViewArea.addChangingListener(this);
        mBtnNext.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);
    }

    private void setData() {
        String[]proviceName = new String[mProvinceDatas.length];
        for (int i = 0; i < mProvinceDatas.length; i++) {
        	proviceName[i] = mProvinceDatas[i].getProvince_name();
        }
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this.context,proviceName);
        mViewProvince.setViewAdapter(adapter);
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        mViewDistrict.setVisibleItems(7);
        mViewArea.setVisibleItems(7);
        // updateCities also ends by calling updateDistrict, so the district wheel is built from
        // the first city of the first province.
        updateCities();
        updateDistrict();
    }

    private void updateCities() {
        int pCurrent = mViewProvince.getCurrentItem();
        // Positions are read before the city adapter is replaced, so they refer to the old lists
        // and must be clamped to the new ones.
        int cCurrent = mViewCity.getCurrentItem();
        int dCurrent = mViewDistrict.getCurrentItem();
        mCurrentProvice = mProvinceDatas[pCurrent];
        List<AddressItem> cityItems = mCitisDatasMap.get(mCurrentProvice.getProvince_code());
        // For example, a city wheel left at 5 while the new province has 3 cities clamps to 0.
        if (cCurrent >= cityItems.size()) {
            cCurrent = 0;
        }
        mCurrentCity = cityItems.isEmpty() ? null : cityItems.get(cCurrent);
        List<AddressItem> cityDistricts = mCurrentCity == null ? null : mDistrictDatasMap.get(mCurrentCity.getCity_code());
        if (cityDistricts != null && dCurrent < cityDistricts.size()) {
            mCurrentDistrict = cityDistricts.get(dCurrent);
        }
        String[] cities = new String[cityItems.size()];
        for(int i = 0; i< cityItems.size();i++){
        	cities[i] = cityItems.get(i).getCity_name();
        }
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this.context,cities);
        mViewCity.setViewAdapter(adapter);
        // Moves the city wheel back to the first city before updateDistrict reads its position, so
        // after a province change updateDistrict recomputes the city and its districts from that
        // position.
        mViewCity.setCurrentItem(0);
        updateDistrict();
    }

    private void updateDistrict() {
    	// Relies on mCurrentProvice set by updateCities, so updateCities must have run once before
    	// this.
    	int cCurrent = mViewCity.getCurrentItem();
    	int dCurrent = mViewDistrict.getCurrentItem();
    	
        List<AddressItem> cityItems = mCitisDatasMap.get(mCurrentProvice.getProvince_code());
        if (cCurrent >= cityItems.size()) {
            cCurrent = 0;
        }
        // Recomputes the city from the wheel position, which makes this method correct on its own
        // when only the city wheel moved.
        mCurrentCity = cityItems.isEmpty() ? null : cityItems.get(cCurrent);

        List<AddressItem> districItem = mCurrentCity == null ? null : mDistrictDatasMap.get(mCurrentCity.getCity_code());
        // A city with no district list empties the district wheel and chooses no district, so
        // "next" stays off until a city with districts is chosen.
        boolean hasDistricts = districItem != null && districItem.size() > 0;
        mBtnNext.setEnabled(hasDistricts);
        if(!hasDistricts){
        	mCurrentDistrict = null;
        	mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this.context, new String[0]));
        	return;
        }
        // A district position left over from a longer list falls back to the first district.
        if (dCurrent >= districItem.size()) {
            dCurrent = 0;
        }
        mCurrentDistrict = districItem.get(dCurrent);
        String[] districs = new String[districItem.size()];
        for(int i = 0; i< districItem.size();i++){
        	districs[i] = districItem.get(i).getDistrict_name();
        }
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this.context,districs);
        mViewDistrict.setViewAdapter(adapter);
        mViewDistrict.setCurrentItem(0);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Wheels pass themselves to the callback, so comparing identities tells which level
        // changed. Province and city changes rebuild the lower wheels, while district and street
        // changes only update the stored selection at the new index.
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateDistrict();
        } else if (wheel == mViewDistrict) {
        	// The district wheel has items, and so moves, only while mCurrentCity has district data.
        	List<AddressItem> districItem = mDistrictDatasMap.get(mCurrentCity.getCity_code());
            mCurrentDistrict = districItem.get(newValue);
        } else if(wheel == mViewArea){
        	 // newValue indexes mAreaDatas directly, because updateArea built the street rows from
        	 // that list in the same order.
        	 mCurrentArea = mAreaDatas.get(newValue);
        }
    }

    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Runs the ok listener before dismissing; there is no null check, so
			// setOkClicklistener must be called before ok can be pressed, including the automatic
			// press in notifiAreaUpdate.
			okclickListener.onClick(v);
			AddressSelectDialog.this.dismiss();
			break;
		case R.id.btn_next:
			// Whether the ok button is visible tells the step. If it is hidden, this is the
			// province step and next goes to the caller to load streets. If it is visible, this is
			// the street step and the same button works as back: it clears mCurrentArea and
			// restores the first step.
			if(mBtnOk.getVisibility() == View.GONE){
				if(clickListener != null){
					clickListener.onClick(v);
				}
			}else{
				mCurrentArea = null;
				mTitleText.setText("请选择省市区");
	        	mBtnOk.setVisibility(View.GONE);
	        	mBtnNext.setText("下一步");
	        	mViewArea.setVisibility(View.GONE);
	        	addselect_layout.setVisibility(View.VISIBLE);
			}
			break;
		default:
				break;
		}
	}

	/**
	 * Takes the street list for the chosen district. Null is ignored and leaves the dialog
	 * unchanged. An empty list finishes at once by clicking ok, which runs the ok listener and
	 * dismisses. Any other list switches to the street step and selects its first street.
	 */
	public void notifiAreaUpdate(List<AddressItem> areaData) {
		mAreaDatas = areaData;
		if(mAreaDatas!= null){
			if(mAreaDatas.size() == 0){
				mBtnOk.performClick();
			}else{
	        	mTitleText.setText("请选择街道");
	        	mBtnOk.setVisibility(View.VISIBLE);
	        	mBtnNext.setText("上一步");
	        	mViewArea.setVisibility(View.VISIBLE);
	        	addselect_layout.setVisibility(View.GONE);
	        	updateArea();
			}
		}
	}

	private void updateArea() {
		String[] areas = new String[mAreaDatas.size()];
		for(int i = 0; i < mAreaDatas.size();i++){
			areas[i] = mAreaDatas.get(i).getStreet_name();
		}
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this.context,areas);
		mViewArea.setViewAdapter(adapter);
		mViewArea.setCurrentItem(0);
		// Selects the first street so mCurrentArea is set even if the wheel never moves; the list
		// is non-empty here because notifiAreaUpdate checks its size first.
		mCurrentArea = mAreaDatas.get(0);
	}

	/**
	 * @param clickListener the clickListener to set
	 */
	public void setNextClicklistener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * @param okclickListener the okclickListener to set
	 */
	public void setOkClicklistener(View.OnClickListener okclickListener) {
		this.okclickListener = okclickListener;
	}

}
