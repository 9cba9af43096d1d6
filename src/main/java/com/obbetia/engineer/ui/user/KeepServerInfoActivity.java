/*
 * Collects a keep item's ID card, contact name, phone, region and street address, checks them, and
 * forwards the item to KeepServerSubmitActivity. Fields are prefilled from an optional
 * KeepOrderBean, otherwise from the item passed in the intent. Replies to network requests arrive
 * in handleStateMessage: a valid phone that loses focus fetches user details, and the region label
 * drives a cached address list and an AddressSelectDialog whose OK selection supplies the label
 * text and region code. Results from the submit screen are passed back to this screen's caller.
 */
package com.obbetia.engineer.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hysd.android.platform.net.base.ResultItem;
import com.obbetia.engineer.R;
import com.obbetia.engineer.api.common.data.AddressGetListResult;
import com.obbetia.engineer.bean.common.AddressItem;
import com.obbetia.engineer.bean.keeporder.KeepOrderBean;
import com.obbetia.engineer.bean.keepserver.KeepItem;
import com.obbetia.engineer.logic.common.CommonLogic;
import com.obbetia.engineer.logic.common.ICommonLogic;
import com.obbetia.engineer.logic.keepserver.IKeepServerLogic;
import com.obbetia.engineer.logic.keepserver.KeepServerLogic;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.view.AddressSelectDialog;
import com.obbetia.engineer.utils.RegexUtils;
import com.obbetia.engineer.utils.UIHelper;
import com.obbetia.engineer.api.base.dyna.DynaCommonResult;
import com.obbetia.engineer.common.GlobalMessageType.CommonMessageType;
import com.obbetia.engineer.common.GlobalMessageType.KeepServerType;
import com.obbetia.engineer.common.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

public class KeepServerInfoActivity extends BasicActivity {
	
	private IKeepServerLogic keepServerLogic;
	private ICommonLogic commonLogic;
	private EditText editIdCard;
	private EditText editContactsMobile;
	private EditText editContacts;
	private EditText ed_contacts_addr;
	private Button btnSubmit;
	private TextView tv_contacts_addr;
	private String datastatus;
	private KeepItem item;
	/**
	 * Address list cached after the first successful GET_ADDRESS_END, so later taps on the region
	 * label reopen the dialog without another request.
	 */
	private List<AddressItem>adds;
	private static final int SUBMIT_GREQUEST_CODE = 2;
	/**
	 * Optional order passed in as "bean"; when present it takes precedence over the item for
	 * prefilling, is forwarded to the submit screen and supplies a fallback region code.
	 */
	private KeepOrderBean keepOrderBean;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keep_server_submit);
		setTitleName(R.string.keep_text);
		// The item is required: without it the activity finishes before any view is bound, since
		// getInputData writes the validated input into this same object.
		item = (KeepItem)getIntent().getSerializableExtra("item");
		if(item == null){
			finish();
			return;
		}
		initView();
		intiListener();
		
	}
	private void initView() {
		keepOrderBean = (KeepOrderBean)getIntent().getSerializableExtra("bean");
		btnSubmit = (Button)findViewById(R.id.btn_submit);
		editIdCard = (EditText) findViewById(R.id.edit_id_card);
		editContacts = (EditText)findViewById(R.id.edit_contacts);
		ed_contacts_addr = (EditText)findViewById(R.id.ed_contacts_addr);
		tv_contacts_addr = (TextView)findViewById(R.id.tv_contacts_addr);
		editContactsMobile = (EditText)findViewById(R.id.edit_contacts_mobile);
		btnSubmit.setText("下一步");
		// Only the bean branch fills the region label; when prefilling from the item the label
		// starts empty and must be chosen.
		if(keepOrderBean!=null){
			initData();
		}else{
			// Each field maps a null or empty value to "" before setText.
			editIdCard.setText(TextUtils.isEmpty(item.getIdCard()) ? "" : item.getIdCard());
			editContacts.setText(TextUtils.isEmpty(item.getContacts()) ? "" : item.getContacts());
			ed_contacts_addr.setText(TextUtils.isEmpty(item.getContactsAddr()) ? "" : item.getContactsAddr());
			editContactsMobile.setText(TextUtils.isEmpty(item.getContactsMobile()) ? "" : item.getContactsMobile());
		}
	}
	private void initData() {
		editContactsMobile.setText(keepOrderBean.getWarrantyUserPhone());
		editIdCard.setText(keepOrderBean.getWarrantyUserIdentityCard());
		ed_contacts_addr.setText(keepOrderBean.getWarrantyUserAddress());
		editContacts.setText(keepOrderBean.getWarrantyUserName());
		tv_contacts_addr.setText(keepOrderBean.getRegionText());
	}
	private void intiListener() {
		setTitleBack(this, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		editContactsMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The lookup runs only when focus leaves the field and the number passes
				// checkPhoneNum; its reply arrives as KEEP_LOAD_USER_INFO_END.
				if (!hasFocus) {
					String mobile = editContactsMobile.getText()
							.toString();
					if (RegexUtils.checkPhoneNum(mobile)) {
						loadingDialog
								.setMessage(getString(R.string.system_load_message));
						loadingDialog.show();
						keepServerLogic.loadUserInfo(mobile);
					}
				}
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null result means a check failed and its toast was already shown, so nothing
				// is forwarded.
				KeepItem kItem = getInputData();
				if(kItem!=null){
					Bundle bundle = new Bundle();
					bundle.putSerializable("item",kItem);
					// The region label's text is sent as display text, separate from the region
					// code stored in the item.
					bundle.putString("region", tv_contacts_addr.getText().toString());
					if(keepOrderBean!=null){
						bundle.putSerializable("bean", keepOrderBean);				
					}
					UIHelper.forwardTargetResultActivity(mContext,
							KeepServerSubmitActivity.class, bundle, SUBMIT_GREQUEST_CODE);
				}
			}
		});
		tv_contacts_addr.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// First tap requests the address list and the dialog opens when GET_ADDRESS_END
				// succeeds; if that request fails, adds stays null and the next tap requests
				// again.
				if(adds==null){
					loadingDialog
					.setMessage(getString(R.string.system_load_message));
				    loadingDialog.show();
				    commonLogic.getAddress();
				}else{
					showAddressSelect(adds);
				}
			}
		});
	}
	
	/**
	 * Checks run in a fixed order: ID card, contact name, region label, street address, phone.
	 * Only the first failure shows a toast and null is returned; on success the activity's own
	 * item is updated and returned.
	 */
	private KeepItem getInputData(){
		KeepItem item = null;
		String idCard = editIdCard.getText().toString().trim();
		String contacts = editContacts.getText().toString().trim();
		String contactsAddr = ed_contacts_addr.getText().toString().trim();
		String contactsMobile = editContactsMobile.getText().toString().trim();
		if(TextUtils.isEmpty(idCard)){
			showToast(R.string.id_card_null);
		}else if(!RegexUtils.checkIDCard(idCard)){
			showToast(R.string.id_card_error);
		}else if(TextUtils.isEmpty(contacts)){
			showToast(R.string.contacts_null);
		}
		else if(TextUtils.isEmpty(tv_contacts_addr.getText().toString())){
			// 选择地区
			showToast(R.string.area_addr_null);
		}
		else if(TextUtils.isEmpty(contactsAddr)){
			showToast(R.string.contacts_addr_null);
		}else if(TextUtils.isEmpty(contactsMobile)){
			showToast(R.string.contacts_mobile_null);
		}else if(!RegexUtils.checkPhoneNum(contactsMobile)){
			showToast(R.string.contacts_mobile_error);
		}else{	
			// Region code prefers the street from the second-level area list, then falls back to
			// the district, both from the dialog last closed with OK; without one this session it
			// stays empty and, when editing an existing order, is taken from that order so an
			// unchanged region is kept.
			String regionCode = "";
			if (okDialog != null && okDialog.mCurrentArea != null){
				regionCode = okDialog.mCurrentArea.getStreet_code();
			}
			else if (okDialog != null){
				regionCode = okDialog.mCurrentDistrict.getDistrict_code();
			}
			if(keepOrderBean!=null){
				if(TextUtils.isEmpty(regionCode)){
					regionCode = keepOrderBean.getRegionCode();
				}
			}
			// The intent-supplied object is modified in place, so the forwarded item is that same
			// instance with the new values.
			this.item.setIdCard(idCard);
			this.item.setContacts(contacts);
			this.item.setContactsAddr(contactsAddr);
			this.item.setContactsMobile(contactsMobile);
			this.item.setRegionCode(regionCode);
			item = this.item;
		}
		return item;
	}
	

	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		switch (msg.what) {
		case KeepServerType.KEEP_LOAD_USER_INFO_END:
			DynaCommonResult userResult = (DynaCommonResult) msg.obj;
			// Fields are overwritten only on a success retcode and a "SUCCESS" status; the phone
			// field itself is left as typed.
			if (userResult.retcode == GlobalConstants.SUCCESS_RETCODE) {
				ResultItem userItem = (ResultItem) userResult.data.get("data");
				String datastatus = userItem.getString("status");
				String userIdCard = userItem.getString("id_no");
				String userAddress = userItem.getString("user_address");
				String userName = userItem.getString("user_name");
				if ("SUCCESS".equals(datastatus)) {
					editIdCard.setText(userIdCard);
					editContacts.setText(userName);
					ed_contacts_addr.setText(userAddress);
				}
			}
			break;
		case CommonMessageType.GET_ADDRESS_END:
			AddressGetListResult addResult = (AddressGetListResult)msg.obj;
			if(addResult.retcode == GlobalConstants.SUCCESS_RETCODE){
				// Caching here is what lets the region label skip reloading on later taps.
				adds = addResult.listitems;
				showAddressSelect(adds);
			}
			break;
		case CommonMessageType.GET_AREA_END:
			DynaCommonResult areaResult = (DynaCommonResult)msg.obj;
			if(areaResult.retcode == GlobalConstants.SUCCESS_RETCODE){
				// Builds the street list for the dialog; if the reply holds no items, an empty
				// list is passed on.
				List<AddressItem> areas = new ArrayList<AddressItem>();
				// 获取地区列表
				List<ResultItem> items = areaResult.data.getItems("data");
				if (items != null && items.size() > 0) {
					for (ResultItem item : items) {
						AddressItem area = new AddressItem();
						area.setStreet_code(item.getString("street_code"));
						area.setStreet_id(item.getInt("street_id"));
						area.setStreet_name(item.getString("street_name"));
						areas.add(area);
					}
				}
				selectDialog.notifiAreaUpdate(areas);
			}
			break;
		case CommonMessageType.GET_AREA_ERROR:
			showToast(R.string.server_error_tip);
			// The dialog is notified with null after the error toast.
			selectDialog.notifiAreaUpdate(null);
			break;
		}
	}
	/**
	 * The dialog most recently shown; each showAddressSelect replaces it, and clickListener reads
	 * its current selections.
	 */
	AddressSelectDialog selectDialog;
	AddressSelectDialog okDialog;// 按确定关闭的那次选择，即地区标签所示
	private void showAddressSelect(List<AddressItem> adds) {

		// A null or empty list opens no dialog.
		if (adds != null && adds.size() > 0) {
			selectDialog = new AddressSelectDialog(mContext, adds);
			selectDialog.setNextClicklistener(clickListener);
			selectDialog.setOkClicklistener(clickListener);
			selectDialog.show();
		}
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// For the four listed province codes the label omits the city name, e.g. code "11"
			// gives province name + district name + street name, while any other code gives
			// province + city + district + street. Street is appended only when one was chosen.
			case R.id.btn_ok:
				AddressItem mCurrentProvice = selectDialog.mCurrentProvice;
				AddressItem mCurrentCity = selectDialog.mCurrentCity;
				AddressItem mCurrentDistrict = selectDialog.mCurrentDistrict;
				AddressItem mCurrentArea = selectDialog.mCurrentArea;
				String cdString = null;
				// these province codes have no separate city level in the address text
				if ("11".equals(mCurrentProvice.getProvince_code())
						|| "12".equals(mCurrentProvice.getProvince_code())
						|| "31".equals(mCurrentProvice.getProvince_code())
						|| "50".equals(mCurrentProvice.getProvince_code())) {
					cdString = mCurrentProvice.getProvince_name()
							+ mCurrentDistrict.getDistrict_name() + (mCurrentArea!=null?mCurrentArea.getStreet_name():"");
				} else {
					cdString = mCurrentProvice.getProvince_name()
							+ mCurrentCity.getCity_name()
							+  mCurrentDistrict.getDistrict_name()
							+  (mCurrentArea!=null?mCurrentArea.getStreet_name():"");
				}
				tv_contacts_addr.setText(cdString);
				// Recording this dialog means getInputData reads the region code from the
				// selection confirmed with OK, not from a dialog later closed without OK.
				okDialog = selectDialog;
				break;
			case R.id.btn_next:
				// Requests the streets of the currently chosen district; the list returns as
				// GET_AREA_END and is handed to selectDialog.
				String dCode = selectDialog.mCurrentDistrict.getDistrict_code();
				commonLogic.getArea(dCode);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case SUBMIT_GREQUEST_CODE:
			// On cancel with data, the returned item replaces this screen's item and is set as
			// this screen's own cancel result, but the screen stays open so the input can be
			// edited.
			if(resultCode == RESULT_CANCELED){
				if(data!=null){
					item = (KeepItem)data.getSerializableExtra("item");
					Intent intent = new Intent();
					intent.putExtra("item", item);
					setResult(RESULT_CANCELED, intent);
				}
			}else if(resultCode == RESULT_OK){
				// Success from the submit screen is passed up and this screen closes too.
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}
	@Override
	protected void initLogics() {
		// These logic objects send the user-info, address and area requests whose replies are
		// handled in handleStateMessage.
		keepServerLogic = new KeepServerLogic(mContext);
		commonLogic = new CommonLogic(mContext);
	}

}
