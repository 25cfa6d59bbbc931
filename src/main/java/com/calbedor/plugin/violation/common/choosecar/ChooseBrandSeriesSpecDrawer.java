/*
 * Shows a three-level car picker in a drawer: brands in the main panel, series for the chosen
 * brand in the sub panel, and specs for the chosen series in the third panel, each an indexed list
 * filled by its own servant request. openDrawer() starts at the brand list, while the overloads
 * with preset ids jump straight to the series or spec list. A tap stores the item's id and name in
 * shared fields, then either hands them to the registered callback and closes, or loads the next
 * level; the spec level always closes. Each panel has an error layout that shows loading, network
 * error or no data, and reloads its own level when tapped.
 */
package com.calbedor.plugin.violation.common.choosecar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.calbedor.commonlib.view.AHChildDrawer;
import com.calbedor.commonlib.view.drawer.AHMainDrawer;
import com.calbedor.commonlib.view.headerlistview.AHPinnedHeaderListView;
import com.calbedor.commonlib.view.headerlistview.AHQuickIndexListView;
import com.calbedor.commonlib.view.headerlistview.LetterListView;
import com.calbedor.mainlib.common.util.ResUtil;
import com.calbedor.mainlib.common.view.AHErrorLayout;
import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.error.AHError;
import com.calbedor.net.error.EErrorType;
import com.calbedor.plugin.violation.R;
import com.calbedor.plugin.violation.common.bean.BrandEntity;
import com.calbedor.plugin.violation.common.bean.SeriesEntity;
import com.calbedor.plugin.violation.common.bean.SpecEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description: 品牌、车系、车型侧拉列表控件
 */
public class ChooseBrandSeriesSpecDrawer extends AHMainDrawer implements AHChildDrawer.OnCancelListener
{
	/**
	 * Set true only by the preset-id openDrawer overloads and reset to false by openDrawer();
	 * onChildCancel reads it.
	 */
	private boolean needCloseMainDrawerAtChildDrawerBack = false;

	public ChooseBrandSeriesSpecDrawer(Context context)
	{
		super(context);
		// inits relies on subview and thirdView already holding inflated views; they are assigned
		// only by getSubView and getThirdView, so those must have run first or the lookups on them
		// throw.
		inits();
	}
	
	public ChooseBrandSeriesSpecDrawer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inits();
    }

	private void inits()
	{
		//第一个侧拉界面相关的初始化
		brandLoading = (AHErrorLayout) findMainViewById(R.id.owner_choose_car_loadingLayout);
		// Tapping the brand error layout reruns the whole brand load, which puts it back into the
		// loading state.
		brandLoading.setOnLayoutClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadBrandData();
			}
		});
		isAutoCloseSubDrawer = false;
		//第二个侧拉界面相关的初始化
		seriesLoading = (AHErrorLayout) findSubViewById(R.id.owner_choose_car_loadingLayout);
		seriesLoading.setOnLayoutClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Retries with the stored brand id, so the series panel reloads whichever brand
				// was last picked or preset.
				loadSeriesData(mBrandId);
			}
		});
		//第三个侧拉界面相关的初始化
		specLoading = (AHErrorLayout) thirdView.findViewById(R.id.owner_choose_car_loadingLayout);
		specLoading.setOnLayoutClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Retries with the stored ids rather than values captured here.
				loadSpecData(mBrandId, mSeriesId);
			}
		});
		// All three panels inflate the same layout, so the same list id is looked up once in each
		// root: the drawer for brands, subview for series, thirdView for specs.
		mBrandsLV = (AHQuickIndexListView) findViewById(R.id.owner_choose_car_lv);
		mBrandsLV.setOnItemClickListener(new FirstItemClick());
		mBrandsLV.setDivider(new ColorDrawable(ResUtil.getColor(getContext(), "ahlib_bgcolor33")));
		mBrandsLV.setDividerHeight(1);
		mSeriesLV = (AHQuickIndexListView) subview.findViewById(R.id.owner_choose_car_lv);
		mSeriesLV.setOnItemClickListener(new SecondItemClick());
		mSeriesLV.setDivider(new ColorDrawable(ResUtil.getColor(getContext(), "ahlib_bgcolor33")));
		mSeriesLV.setDividerHeight(1);
		mSpecLV = (AHQuickIndexListView) thirdView.findViewById(R.id.owner_choose_car_lv);
		mSpecLV.setOnItemClickListener(new ThirdItemClick());
		mSpecLV.setDivider(new ColorDrawable(ResUtil.getColor(getContext(), "ahlib_bgcolor33")));
		mSpecLV.setDividerHeight(1);

		// Adapters are created here but attached to their lists only when a load returns non-empty
		// data.
		mBrandAdapter = new ChooseBrandAdapter(context);
		mSeriesAdapter = new ChooseSeriesAdapter(context);
		mSpecAdapter = new ChooseSpecAdapter(context);
	}

	private class FirstItemClick extends AHPinnedHeaderListView.OnItemClickListener
	{
		@Override
		public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id)
		{

		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id)
		{
			// The pinned-header list resolves the item by section and row within that section, not
			// by flat position.
			BrandEntity item = (BrandEntity) mBrandsLV.getItem(section, position);
			mBrandId = item.getId();
			mBrandName = item.getName();
			// With a brand callback set, the picker stops at brand level: the pick is reported and
			// the drawer closes; without one, the series panel opens and loads for this brand.
			if (brandClickCallBack != null)
			{
				brandClickCallBack.onItemClick(mBrandId, mBrandName);
				closeDrawer();
			}
			else
			{
				loadSeriesData(mBrandId);
			}
		}
	}
	
	private class SecondItemClick extends AHPinnedHeaderListView.OnItemClickListener
	{
		
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id)
		{
			SeriesEntity item = (SeriesEntity) mSeriesLV.getItem(section, position);
			mSeriesId = item.getId();
			mSeriesName = item.getName();
			// Same choice as at brand level; the brand name passed along is null when the drawer
			// was opened with a preset brand id.
			if(seriesClickCallBack != null)
			{
				seriesClickCallBack.onItemClick(mBrandId, mBrandName, mSeriesId,
                        mSeriesName);
				closeDrawer();
			}
			else
			{
				loadSpecData(mBrandId, mSeriesId);
			}
		}

		@Override
		public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id)
		{
		}
	}
	
	private class ThirdItemClick extends AHPinnedHeaderListView.OnItemClickListener
	{
		
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id)
		{
			SpecEntity item = (SpecEntity) mSpecLV.getItem(section, position);
			mSpecId = item.getId();
			mSpecName = item.getName();
			// Unlike the other levels, the drawer closes whether or not a spec callback is set.
			if(specClickCallBack != null)
			{
				specClickCallBack.onItemClick(mBrandId, mBrandName, mSeriesId, mSeriesName, mSpecId, mSpecName);
			}
			closeDrawer();
		}

		@Override
		public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id)
		{
		}
	}
	   
    /**
     * Roots of the three inflated panels, assigned by getMainView, getSubView and getThirdView.
     */
    private View mainview;
    private View subview;
    private View thirdView;
    
    /**
     * Selection state shared by the click handlers, the retry listeners and the callbacks; ids
     * stay 0 until a pick or preset sets them.
     */
    private int mBrandId;// 品牌Id
    private String mBrandName;
    private AHQuickIndexListView mBrandsLV;//品牌列表
    private ChooseBrandAdapter mBrandAdapter;
    private int mSeriesId;// 车系Id
    private String mSeriesName;
    private AHQuickIndexListView mSeriesLV;//车系列表
    private ChooseSeriesAdapter mSeriesAdapter;
    private int mSpecId;// 车型Id
    private String mSpecName;
    private AHQuickIndexListView mSpecLV;//车型列表
    private ChooseSpecAdapter mSpecAdapter;
    
    /**
     * A new servant is created on each load, replacing the previous reference.
     */
    private BrandListServant mBrandListServant;
    private SeriesListServant mSeriesListServant;
    private SpecListServant mSpecListServant;
    
    /**
     * One error layout per panel; each is hidden only after its list receives non-empty data.
     */
    private AHErrorLayout brandLoading;
    private AHErrorLayout seriesLoading;
    private AHErrorLayout specLoading;
    
    public void onClickFinish(){}

    public void onClickCancel()
    {
    }
    
    /**
     * 第二层滑卡界面点击back
     */
    public void onChildCancel()
    {
    	// After openDrawer() this is false, so backing out leaves the drawer open on the brand
    	// list; after a preset opening, the brand list was never loaded, so the whole drawer
    	// closes instead.
    	if(needCloseMainDrawerAtChildDrawerBack)
    	{
    		closeDrawer();
    	}
    }
    
    /**loadBrand data
     * 错误类型：1 网络错误，2 加载中，3 无数据
     */
    public void loadBrandData()
    {
    	// The layout is set to loading and made visible before the request, which also covers a
    	// retry from an earlier error or no-data state.
    	brandLoading.setErrorType(2);
    	brandLoading.setVisibility(View.VISIBLE);
    	mBrandListServant = new BrandListServant();
    	mBrandListServant.getBrandListData(new ResponseListener<Map<String, List<BrandEntity>>>(){
			public void onReceiveData(Map<String, List<BrandEntity>> data,
					EDataFrom datafrom, Object t)
			{
				if(data.isEmpty())
				{
					brandLoading.setErrorType(3);
				}
				else
				{
					brandLoading.setVisibility(View.GONE);
					// The side index is built from the same map, so its section numbers follow the
					// map's iteration order.
					mBrandAdapter.setData(data);
					mBrandsLV.setAdapter(mBrandAdapter);
					mBrandsLV.setLetters(extractLetters(data));					
				}
			}

			@Override
			public void onFailure(AHError error, Object tag) {
				super.onFailure(error, tag);
				// Only network and timeout errors show the network-error state; any other failure
				// is shown as no data. compareTo on the enum is zero only for the same constant.
				if (error.errorType.compareTo(EErrorType.NET_NATIVE_NETWORK_ERROR) == 0 ||
						error.errorType.compareTo(EErrorType.NET_NATIVE_TIMEOUT_ERROR) == 0) {
					brandLoading.setErrorType(1);
				} else {
					brandLoading.setErrorType(3);
				}
			}
			
		});
    }
    
    /**loadSeries data
     * 
     */
    public void loadSeriesData(int brandId)
    {
    	mSeriesListServant = new SeriesListServant();
    	seriesLoading.setErrorType(2);
    	seriesLoading.setVisibility(View.VISIBLE);
    	// The sub panel opens before the request returns, so its loading state is visible while
    	// series load.
    	openSubDrawer();
    	mSeriesListServant.getSeriesListData(brandId, new ResponseListener<Map<String, List<SeriesEntity>>>(){
			public void onReceiveData(Map<String, List<SeriesEntity>> data,
					EDataFrom datafrom, Object t)
			{
				// A non-zero returncode parses to null, shown as no data.
				if(data == null || data.isEmpty())
				{
					seriesLoading.setErrorType(3);
				}
				else
				{
					seriesLoading.setVisibility(View.GONE);
					mSeriesAdapter.setData(data);
					// Unlike brands, the series list gets no letter index.
					mSeriesLV.setAdapter(mSeriesAdapter);					
				}
			}

			@Override
			public void onFailure(AHError error, Object tag) {
				super.onFailure(error, tag);
				if (error.errorType.compareTo(EErrorType.NET_NATIVE_NETWORK_ERROR) == 0 ||
						error.errorType.compareTo(EErrorType.NET_NATIVE_TIMEOUT_ERROR) == 0) {
					seriesLoading.setErrorType(1);
				} else {
					seriesLoading.setErrorType(3);
				}
			}			
		});
    }
    
    /**loadSpec data
     * 
     */
    public void loadSpecData(int brandId, int seriesId)
    {
    	mSpecListServant = new SpecListServant();
    	specLoading.setErrorType(2);
    	specLoading.setVisibility(View.VISIBLE);
    	// The third panel opens before the request returns, showing its loading state.
    	openThirdDrawer();
    	// Both callers set mBrandId and mSeriesId before calling, which this request depends on.
    	mSpecListServant.getSpecListData(mBrandId, mSeriesId, new ResponseListener<Map<String, List<SpecEntity>>>(){
			public void onReceiveData(Map<String, List<SpecEntity>> data,
					EDataFrom datafrom, Object t)
			{
				if(data.isEmpty())
				{
					specLoading.setErrorType(3);
				}
				else
				{
					specLoading.setVisibility(View.GONE);
					mSpecAdapter.setData(data);
					mSpecLV.setAdapter(mSpecAdapter);					
				}
			}
			@Override
			public void onFailure(AHError error, Object tag) {
				super.onFailure(error, tag);
				if (error.errorType.compareTo(EErrorType.NET_NATIVE_NETWORK_ERROR) == 0 ||
						error.errorType.compareTo(EErrorType.NET_NATIVE_TIMEOUT_ERROR) == 0) {
					specLoading.setErrorType(1);
				} else {
					specLoading.setErrorType(3);
				}
			}
			
		});
    }
    
    public View getMainView()
    {
    	// Each call inflates a fresh copy of the shared layout and replaces mainview; the layout's
    	// own top bar is hidden.
    	mainview = View.inflate(context, R.layout.choose_brand_series_spec, null);
    	mainview.setBackgroundColor(ResUtil.getColor(getContext(), "ahlib_bgcolor01"));
    	mainview.findViewById(R.id.owner_choose_car_topbar_layout).setVisibility(View.GONE);
    	return mainview;
    }

    public View getSubView()
    {
    	// A second call would replace subview with a new view whose list inits never wired.
    	subview = View.inflate(context, R.layout.choose_brand_series_spec, null);
    	subview.setBackgroundColor(ResUtil.getColor(getContext(), "ahlib_bgcolor01"));
    	subview.findViewById(R.id.owner_choose_car_topbar_layout).setVisibility(View.GONE);
    	return subview;
    }

    protected View getThirdView()
    {
    	// Same pattern for the third panel; inits looks up the spec list and its error layout
    	// inside this view.
    	thirdView = View.inflate(context, R.layout.choose_brand_series_spec, null);
    	thirdView.setBackgroundColor(ResUtil.getColor(getContext(), "ahlib_bgcolor01"));
    	thirdView.findViewById(R.id.owner_choose_car_topbar_layout).setVisibility(View.GONE);
    	return thirdView;
    }
    
    /*
     * openDrawer()打开界面的api
     */
	@Override
	public void openDrawer()
    {
	    // The flag is reset so an earlier preset opening no longer makes back close the drawer,
	    // and brands are reloaded on every plain open.
	    super.openDrawer();
		needCloseMainDrawerAtChildDrawerBack = false;
	    loadBrandData();
    }
    
    /**
     * @param brandId 预置品牌Id
     * @Description: 预置品牌Id，传入后会自动尝试加载对应车系
     */
    public void openDrawer(int brandId)
    {
    	super.openDrawer();
    	needCloseMainDrawerAtChildDrawerBack = true;
    	// The brand level is skipped and not loaded here; the series panel opens directly for this
    	// id.
    	mBrandId = brandId;
    	// The preset brand's name is not known here; an earlier pick's name must not go with it.
    	mBrandName = null;
    	loadSeriesData(brandId);
    }
    /**
     * @param brandId 预置品牌Id
     * @param seriesId 预置车系Id
     * @Description: 预置品牌Id和车系Id，传入后会自动尝试加载对应车型
     */
    public void openDrawer(int brandId, int seriesId)
    {
    	super.openDrawer();
    	needCloseMainDrawerAtChildDrawerBack = true;
    	mBrandId = brandId;
    	// Both fields are set before loadSpecData because the request reads mBrandId and
    	// mSeriesId, not the arguments. The preset names are not known here.
    	mSeriesId = seriesId;
    	mBrandName = null;
    	mSeriesName = null;
    	loadSpecData(brandId, seriesId);
    }
    
	@Override
	public void closeDrawer()
    {
	    super.closeDrawer();
	    // Each list is null until inits assigns it; otherwise it is scrolled to the top and its
	    // index popup dismissed, so the next open starts from the top.
	    if(mBrandsLV != null)
	    {
	    	mBrandsLV.scrollToTop();
		    mBrandsLV.dismissPopup();
	    }
	    if(mSeriesLV != null)
	    {
	    	mSeriesLV.scrollToTop();
		    mSeriesLV.dismissPopup();
	    }
	    if(mSpecLV != null)
	    {
	    	mSpecLV.scrollToTop();
		    mSpecLV.dismissPopup();
	    }
	   
    }
	
	/**
	 * A non-null brand callback makes the picker stop at brand level; passing null restores the
	 * series step.
	 */
	public void setBrandClickCallBack(BrandClickCallBack mBrandClickCallBack)
	{
		this.brandClickCallBack = mBrandClickCallBack;
	}
	
	/**
	 * A non-null series callback stops the picker at series level; null restores the spec step.
	 */
	public void setSeriesClickCallBack(SeriesClickCallBack seriesClickCallBack)
	{
		this.seriesClickCallBack = seriesClickCallBack;
	}
	
	/**
	 * The spec callback only reports the pick; the drawer closes after a spec tap either way.
	 */
	public void setSpecClickCallBack(SpecClickCallBack mSpecClickCallBack)
	{
		this.specClickCallBack = mSpecClickCallBack;
	}
	
	private BrandClickCallBack brandClickCallBack;
	private SeriesClickCallBack seriesClickCallBack;
	private SpecClickCallBack specClickCallBack;
	/**
	 * Names passed to these callbacks can be null after a preset opening, since only taps set
	 * names.
	 */
	public interface BrandClickCallBack
	{
		public void onItemClick(int brandId, String brandName);
	}
	
	public interface SeriesClickCallBack
	{
		public void onItemClick(int brandId, String brandName, int seriesId, String seriesName);
	}
	
	public interface SpecClickCallBack
	{
		public void onItemClick(int brandId, String brandName, int seriesId, String seriesName, int specId, String specName);
	}
	
	
	/**
	 * 获取主滑卡界面的title
	 */
	public String getTitleName() {
		return "选择品牌";
	}
	
	/**
	 * 获取子滑卡界面的title
	 */
	protected String getSubTitleName() {
		return "选择车系";
	}
	/**
	 * 获取第三侧滑界面的title
	 */
	protected String getThirdTitleName() {
		return "选择车型";
	}
	
	public void initOverlay(Activity context,View contentView){
		// Passes the host activity and content view to each list that exists; lists still null are
		// skipped.
		if(mBrandsLV!=null){
			mBrandsLV.initOverlay(context, contentView);
		}
		if(mSeriesLV!=null){
			mSeriesLV.initOverlay(context, contentView);
		}
		if(mSpecLV!=null){
			mSpecLV.initOverlay(context, contentView);
		}
	}
	
	/**
	 * Builds the side letter index from the brand map, one entry per map entry that has at least
	 * one brand.
	 */
	private ArrayList<LetterListView.LetterEntity> extractLetters(Map<String, List<BrandEntity>> brands) {
		ArrayList<LetterListView.LetterEntity> letters = null;
		if (brands != null){
			if(brands.size() > 0){
				letters = new ArrayList<LetterListView.LetterEntity>();
				List<Map.Entry<String, List<BrandEntity>>> list = new ArrayList<Map.Entry<String,List<BrandEntity>>>(
						brands.entrySet());
				for (int i = 0; i < list.size(); i++) {
					Map.Entry<String, List<BrandEntity>> entity = list.get(i);
					// Only the first character of the key becomes the index letter; the full key
					// is kept in data.
					String letter = entity.getKey().substring(0, 1);
					ArrayList<BrandEntity> carlist = (ArrayList<BrandEntity>) entity.getValue();
					if (carlist != null) {
						if (carlist.size()>0){
							LetterListView.LetterEntity le = new LetterListView.LetterEntity();
							le.letter = letter;
							le.data = entity.getKey();
							// section is the entry's index among all entries, counted before empty
							// ones are skipped: for keys A, B, C with B empty, the result is A at
							// section 0 and C at section 2.
							le.section = i;
							letters.add(le);
						}
					}
				}
			}
		}
		// Null when the map is null or empty; an empty list when every entry has no brands.
		return letters;
	}
}
