/*
 * Shows an order's address on a Baidu map, tracks the device's own position and hands a route to
 * the Baidu Maps app. onCreate reads the OrderBean extra, and init sets up the map, the
 * destination marker and the orientation sensor, then getLocation starts periodic fixes. Each fix
 * writes startLat, while endtLat comes only from the order's coordinates. The sensor listener is
 * registered in onResume and removed in onPause, and it keeps point up to date for the location
 * arrow. The navigate button opens a confirm dialog that calls startNavi, and a second dialog
 * offers to install the app when it cannot navigate.
 */
package com.obbetia.engineer.ui.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.obbetia.engineer.R;
import com.obbetia.engineer.bean.order.OrderBean;
import com.obbetia.engineer.ui.basic.BasicActivity;
import com.obbetia.engineer.ui.view.SystemDialog;
import com.ta.utdid2.android.utils.StringUtils;

public class BaiduMapActivity extends BasicActivity {
	// 地图相关
	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	private LocationClient mLocClient;

	public MyLocationListenner myListener = new MyLocationListenner();

	private String mapCity = null;
	private String origin = null;
	private String destination = null;
	private LatLng startLat;
	private LatLng endtLat;

	/**
	 * Last heading in degrees from the orientation sensor; -1 means no reading yet, and the first
	 * fix replaces it with 100.
	 */
	private float point = -1;

	private Sensor sensor;
	private SensorManager sensorManager;
	/**
	 * While true, the next location fix recentres the map; the refresh icon sets it back to true.
	 */
	private boolean isFirstLoc = true; // 是否首次定位
	private OrderBean bean;

	private String longitude;
	private String latitude;

	private Button btnNavi;
	private ImageView locRefresh;

	private SystemDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		// 注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_baidumap);

		// The caller must pass an OrderBean under "bean"; its address becomes the navigation end
		// name and its two coordinate strings decide the starting map centre.
		bean = (OrderBean) getIntent().getSerializableExtra("bean");
		destination = bean.getMapAddress();
		longitude = bean.getLongitude();
		latitude = bean.getLatitude();

		init();
	}

	private void init() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		btnNavi = (Button) findViewById(R.id.btn_map_navi);
		locRefresh = (ImageView) findViewById(R.id.img_location_refresh);

		locRefresh.setOnClickListener(mapNaviClick);
		btnNavi.setOnClickListener(mapNaviClick);

		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setMyLocationEnabled(true);
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker);

		MyLocationConfiguration configuration = new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, bitmap);
		mBaiduMap.setMyLocationConfigeration(configuration);
		// 传感器
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// Clearing first leaves the destination marker as the only overlay.
		mBaiduMap.clear();
		
		// Both strings are parsed as decimal degrees, so non-numeric text throws
		// NumberFormatException; LatLng takes latitude first, e.g. longitude "114.07" and latitude
		// "22.54" give LatLng(22.54, 114.07).
		if (!StringUtils.isEmpty(longitude) && !StringUtils.isEmpty(latitude)) {
			Double dLongitude = Double.parseDouble(longitude);
			Double dLatitude = Double.parseDouble(latitude);
			LatLng lat = new LatLng(dLatitude, dLongitude);
			endtLat = lat;
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(lat,
					15));
			mBaiduMap
					.addOverlay(new MarkerOptions()
							.position(lat)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.icon_marka)));
		} else {
			// 没有坐标时使用默认位置
			Double dLongitude = 114.07D;
			Double dLatitude = 22.54D;
			LatLng lat = new LatLng(dLatitude, dLongitude);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(lat,
					15));
		}

		// Runs last because the location listener writes into mBaiduMap, which must be configured
		// by then.
		getLocation();
	}

	// 对话框点击事件（确定）
	private OnClickListener confirmClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Dismisses before navigating, because startNavi may replace the dialog field with the
			// install dialog.
			dialog.dismiss();
			startNavi();
		}
	};

	
	// 对话框点击事件（去安装）
	private OnClickListener installClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			OpenClientUtil.getLatestBaiduMapApp(mContext);
		}
	};
	
	// 启动百度地图导航
	public void startNavi() {
		// startLat is set only once a location fix arrives and endtLat only when the order has
		// coordinates, so this check decides whether navigation can start.
		if (endtLat != null && startLat != null) {
			NaviParaOption para = new NaviParaOption().startPoint(
					startLat).endPoint(endtLat).startName(origin)
					.endName(destination);

			try {
				// Failure to open navigation falls through to the install prompt instead of ending
				// the activity.
				BaiduMapNavigation.openBaiduMapNavi(para, this);
			} catch (BaiduMapAppNotSupportNaviException e) {
				e.printStackTrace();
				showDialog();
			}
		} else {
			showToast(R.string.address_location_error);
		}
	}

	// 显示系统Dialog
	public void showDialog() {
		// Reassigns the shared dialog field, so installClick dismisses this dialog and not the
		// earlier confirm one.
		dialog = new SystemDialog(mContext);
		dialog.setTitle(getResources().getString(R.string.app_tip));
		dialog.setMessage(getResources().getString(R.string.no_install_map));
		dialog.setOnConfirmClickListener(installClick);
		dialog.show();
	}

	// 提取出城市或者直辖市
	public String subCity(String city) {
		// Cuts after the first "市" if there is one, otherwise after the first province-level
		// marker, e.g. "广东省深圳市南山区" gives "广东省深圳市", "广东省" gives "广东省", and text with neither gives
		// null; a null argument throws.
		String mCity = null;
		int proI = city.indexOf("省");
		if (proI == -1) {
			proI = city.indexOf("自治区");
		}
		if (proI == -1) {
			proI = city.indexOf("直辖市");
		}
		if (proI == -1) {
			proI = city.indexOf("特别行政区");
		}

		int cityI = city.indexOf("市");

		if (proI == -1 && cityI == -1)
			return null;
		if (cityI != -1)
			mCity = city.substring(0, cityI + 1);
		else
			mCity = city.substring(0, proI + 1);
		return mCity;
	}

	private void getLocation() {
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	// 地图点击事件管理器
	private OnClickListener mapNaviClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_map_navi:

				dialog = new SystemDialog(mContext);
				dialog.setTitle(getResources().getString(
						R.string.map_dialog_title_text));
				dialog.setMessage(getResources().getString(
						R.string.map_dialog_message_text));
				dialog.setOnConfirmClickListener(confirmClick);

				dialog.show();
				break;

			case R.id.img_location_refresh:

				// Requests no new fix; the next periodic fix recentres the map.
				isFirstLoc = true;
				break;

			default:
				break;
			}
		}
	};

	// 定位SDK监听函数
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// mMapView is nulled in onDestroy, so late callbacks after teardown are dropped.
			if (location == null || mMapView == null)
				return;

			double lat = location.getLatitude();
			double lng = location.getLongitude();

			// 如果获取不到角度方向信息，使用默认方向
			if (point == -1) {
				point = 100;
			}

			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(point)
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.latitude(lat).longitude(lng).build();
			mBaiduMap.setMyLocationData(locData);

			// 设置起点
			startLat = new LatLng(lat, lng);

			// 第一定位到位置移动到该位置
			if (isFirstLoc) {
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newLatLng(startLat));
				isFirstLoc = false;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sensor and location updates stop before the map view is destroyed and nulled, which the
		// null check in the listener relies on.
		sensorManager.unregisterListener(mySensorListener);
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);

		mMapView.onDestroy();
		mMapView = null;
	}

	// 传感器监听
	private SensorEventListener mySensorListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// For the orientation sensor, values[0] is the azimuth in degrees, 0 to 360.
			point = event.values[0];
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while resumed, at the fastest rate, so the arrow follows turns closely.
		sensorManager.registerListener(mySensorListener, sensor,
				SensorManager.SENSOR_DELAY_FASTEST);
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(mySensorListener);
		mMapView.onPause();
	}

	@Override
	protected void initLogics() {
	}

}
