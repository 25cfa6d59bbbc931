/*
 * Shows one violation on a Baidu map. newInstance stores the entity in the arguments, onCreate
 * reads it back, and fillStaticUIData binds the top bar and tips, adds a marker with an info
 * window holding the description, and animates the camera to that point. Lifecycle methods report
 * to VisitPathTracer through join points built once in initJoinPoints. View creation runs through
 * AHUIInjector with an OnCreateViewClosure that calls back into createRootView.
 */
package com.calbedor.plugin.violation.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.ahcrashanalysis.tracer.VisitPathTracer;
import com.calbedor.commonlib.tools.ScreenUtils;
import com.calbedor.mainlib.common.util.ResUtil;
import com.calbedor.mainlib.common.view.BaseFragment;
import com.calbedor.plugin.violation.R;
import com.calbedor.plugin.violation.bean.VioViolationEntity;
import com.calbedor.plugin.violation.common.constant.ViolationUmsParam;
import com.calbedor.plugin.violation.util.ViolationUIUtils;
import com.calbedor.uianalysis.AHUIInjector;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class VioDetailMapFragment extends BaseFragment implements View.OnClickListener {
	
	public static final String PARAM_TAG_VIOLATION = "viodata";

	// Join point descriptors for the tracing and UI analysis aspects
	private static JoinPoint.StaticPart onCreatePart = null;
	private static JoinPoint.StaticPart onCreateViewPart = null;
	private static JoinPoint.StaticPart onResumePart = null;
	
	private MapView mapView;
	private BaiduMap baiduMap;
	private Marker mMarker;
	private LatLng mLatlng;
	private UiSettings mUiSettings;
	private VioViolationEntity mViolation;
	private RelativeLayout mTopbarLayout;
	private TextView mBackTextView;
	private TextView mTitleTextView;
	private TextView line1;
	private TextView tips;
	private View mRootView;
	/**
	 * Set in onAttach and used for colors, resources and the back action, so those steps need the
	 * fragment attached.
	 */
	private Activity mActivity;

	static {
		initJoinPoints();
	}

	/**
	 * Builds one static part per traced method, each describing that method's signature, so each
	 * call only has to make a JoinPoint with its current arguments.
	 */
	private static void initJoinPoints() {
		Factory factory = new Factory("VioDetailMapFragment.java", VioDetailMapFragment.class);
		onCreatePart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onCreate", "com.calbedor.plugin.violation.fragment.VioDetailMapFragment",
				"android.os.Bundle", "savedInstanceState", "", "void"), 87);
		onCreateViewPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onCreateView",
				"com.calbedor.plugin.violation.fragment.VioDetailMapFragment",
				"android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
				"inflater:container:savedInstanceState", "", "android.view.View"), 101);
		onResumePart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onResume", "com.calbedor.plugin.violation.fragment.VioDetailMapFragment",
				"", "", "", "void"), 227);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The tracer is notified before super.onCreate. getArguments must have been set, as
		// newInstance does, or the lookup below throws a NullPointerException.
		JoinPoint point = Factory.makeJP(onCreatePart, this, this, savedInstanceState);
		VisitPathTracer.aspectOf().onFragmentCreateBefore(point);
		super.onCreate(savedInstanceState);
		mViolation =  (VioViolationEntity)getArguments().getSerializable(PARAM_TAG_VIOLATION);
		
		createPvParams();
	}

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}
	
	/**
	 * Returns null for a null violation, so callers must check the result. Otherwise it puts the
	 * entity under PARAM_TAG_VIOLATION in a one-entry bundle.
	 */
	public final static VioDetailMapFragment newInstance(VioViolationEntity violation){
		if(violation == null){
			return null;
		}
		VioDetailMapFragment f = new VioDetailMapFragment();
		Bundle bdl = new Bundle(1);
		bdl.putSerializable(PARAM_TAG_VIOLATION, violation);
		f.setArguments(bdl);
		return f;
	}
	/**
	 * Vertical offset, in dp, of the info window from the marker point; setUpMap converts it to
	 * pixels.
	 */
	private int yPointOffset = -30;

	/**
	 * Rounds to the nearest pixel: 10 dp at density 2.0 gives 10 * 2.0 + 0.5 = 20.5, truncated to
	 * 20.
	 */
	private static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Called from OnCreateViewClosure. It inflates without a parent, ignoring container, and keeps
	 * the root in mRootView, which fillStaticUIData and changeBgColorAndDrawable read.
	 */
	static final View createRootView(VioDetailMapFragment fragment, LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, JoinPoint point) {
		fragment.mRootView = inflater.inflate(R.layout.vio_detail_map, null);
		return fragment.mRootView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The JoinPoint carries the three arguments. state packs them with this and the point in
		// the order OnCreateViewClosure.run reads them.
		JoinPoint point = Factory.makeJP(onCreateViewPart, this, this, new Object[]{inflater, container, savedInstanceState});
		AHUIInjector injector = AHUIInjector.aspectOf();
		Object[] state = {this, inflater, container, savedInstanceState, point};
		// View creation runs inside the UI analysis aspect
		return injector.aroundAllFragmentCreateView(new OnCreateViewClosure(state).linkClosureAndJoinPoint(69648));
	}
	
	@Override
	public void fillStaticUIData() {
		
		// Needs mRootView from createRootView and a non-null mViolation from onCreate. Every view
		// is looked up before changeBgColorAndDrawable colors it.
		mTopbarLayout = (RelativeLayout) mRootView.findViewById(R.id.vio_detail_map_topbar_layout);

		mBackTextView = (TextView) mRootView.findViewById(R.id.common_top_nav_back);
		mBackTextView.setOnClickListener(this);
		ViolationUIUtils.changeBackIcon(getActivity(), mBackTextView);
		mTitleTextView = (TextView) mRootView.findViewById(R.id.common_top_nav_center_title);
		mTitleTextView.setText("违章信息");
		
		line1 = (TextView) mRootView.findViewById(R.id.vio_detail_map_line1);
		tips = (TextView) mRootView.findViewById(R.id.vio_detail_map_bottom_tips);
		tips.setText(mViolation.getLoc());

		mapView = (MapView) mRootView.findViewById(R.id.vio_detail_map_mapview);
		baiduMap = mapView.getMap();
		mUiSettings = baiduMap.getUiSettings();
		mUiSettings = baiduMap.getUiSettings();
		mUiSettings.setZoomGesturesEnabled(true); 
		mUiSettings.setRotateGesturesEnabled(true);
		mUiSettings.setAllGesturesEnabled(true);
		// Latitude first, then longitude, the order LatLng(lat, lng) takes in setUpMap.
		setUpMap(mViolation.getLat(),mViolation.getLng());
		changeBgColorAndDrawable();
	}

	/**
	 * Reads each color by resource name through ResUtil with mActivity, so onSkinChangedFragment
	 * can rerun it to restyle the views already bound.
	 */
	private void changeBgColorAndDrawable() {
		mRootView.setBackgroundColor(ResUtil.getColor(mActivity, "ahlib_bgcolor03"));
		mTopbarLayout.setBackgroundColor(ResUtil.getColor(mActivity, "ahlib_bgcolor01"));
		mBackTextView.setTextColor(ResUtil.getColor(mActivity, "ahlib_textcolor02"));
		mTitleTextView.setTextColor(ResUtil.getColor(mActivity, "ahlib_textcolor03"));
		line1.setBackgroundColor(ResUtil.getColor(mActivity, "ahlib_bgcolor33"));	
		tips.setBackgroundColor(ResUtil.getColor(mActivity, "ahlib_bgcolor01"));
		tips.setTextColor(ResUtil.getColor(mActivity, "ahlib_textcolor04"));
	}
	
	private void setUpMap(double lat,double lng) {
		// 向地图添加标记
		LatLng point = new LatLng(lat, lng);

		BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getActivity().getResources(),
				R.drawable.icon_map_red));
		OverlayOptions option = new MarkerOptions().icon(icon).position(point);
		mMarker = (Marker) baiduMap.addOverlay(option);

		// The info window content is a Button turned into a bitmap by fromView. It is never added
		// to a layout, so its size comes only from these params, its text and its padding.
		final Button button = new Button(mActivity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		button.setLayoutParams(params);
		float textSize =getResources().getDimension(R.dimen.font04);
		int padding = dip2px(mActivity, 10f);
		// Width is capped at 30 times the padding: 10 dp at density 2.0 gives 20 px of padding and
		// a 600 px limit, so a long description wraps.
		button.setMaxWidth(padding*30);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		button.setTextColor(ResUtil.getColor(mActivity, "ahlib_textcolor03"));
		button.setGravity(Gravity.LEFT);
		button.setPadding(padding, padding,  padding,  padding);

		button.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.popup_map_bg_down));
		// A null description shows the fixed unknown-reason text instead.
		button.setText(mViolation.getDesc() == null ? "未知违章原因":mViolation.getDesc());

		mLatlng = new LatLng(lat, lng);
		// Anchored at the marker's point and shifted by yPointOffset converted to pixels; the null
		// listener leaves the window without click handling.
		InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button),mLatlng, ScreenUtils.dpToPxInt(getActivity(),yPointOffset) , null);
		
		baiduMap.showInfoWindow(mInfoWindow);

		// 定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(12).build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		// 改变地图状态
		baiduMap.animateMapStatus(mMapStatusUpdate);

	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		// Destroys the MapView and drops the map references; mapView is nulled so the guards in
		// onPause and onResume skip it.
		super.onDestroy();
		if(mapView!=null){
			mapView.onDestroy();
			 mapView = null;
		}
		if(mMarker !=null){
			mMarker = null;
		}
		if(mLatlng!=null){
			mLatlng = null;
		}
		if(mUiSettings !=null){
			mUiSettings = null;
		}		
	}

	@Override
	public void onPause() {
		super.onPause();
		// The host's pause and resume are forwarded to MapView; the null check covers calls made
		// before fillStaticUIData has created it.
		if(mapView!=null){
			mapView.onPause();
		}
	}

	@Override
	public void onResume() {
		JoinPoint point = Factory.makeJP(onResumePart, this, this);
		VisitPathTracer.aspectOf().onFragmentResumeBefore(point);
		super.onResume();
		if(mapView!=null){
			mapView.onResume();
		}
		
	}

	public void onSkinChangedFragment() {
		changeBgColorAndDrawable();
	}

	@Override
	public void onClick(View v) {
		// Only the top bar back button is handled, and it finishes the host activity.
		switch (v.getId()) {
		case R.id.common_top_nav_back:
			mActivity.finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Gives this page a ViolationUmsParam and a fixed page-view label; it runs in onCreate after
	 * the arguments are read.
	 */
	private void createPvParams(){
		this.mPvParams = new ViolationUmsParam();
		this.setPvLabel("owner_illegal_query_detail_page");
	}
}
