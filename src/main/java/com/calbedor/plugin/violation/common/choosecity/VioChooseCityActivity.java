/*
 * Lets the user pick up to three cities from a province list and returns the choice, with limits
 * derived from it, to the screen that started this one. onCreate reads any earlier "cityIds" from
 * the intent's "allData" bundle and passes the cached config to showData, which fills the province
 * list and rebuilds the selection. Tapping a province loads its cities into the sliding drawer,
 * and tapping a city there adds it to or removes it from the selection. mSelectedCityList and the
 * blocks in cityHolderView hold the same selection, and addCityToBar and deSelectCity keep them in
 * step. Back and done both call backResult, which writes the selection into the same bundle, sets
 * RESULT_OK and finishes.
 */
package com.calbedor.plugin.violation.common.choosecity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.calbedor.commonlib.view.headerlistview.AHPinnedHeaderListView;
import com.calbedor.commonlib.view.headerlistview.AHQuickIndexListView;
import com.calbedor.commonlib.view.headerlistview.LetterListView;
import com.calbedor.mainlib.common.util.ResUtil;
import com.calbedor.mainlib.core.BaseActivity;
import com.calbedor.plugin.violation.R;
import com.calbedor.plugin.violation.common.bean.VioCityConfigResult;
import com.calbedor.plugin.violation.common.bean.VioCityEntity;
import com.calbedor.plugin.violation.common.bean.VioProvinceEntity;
import com.calbedor.plugin.violation.common.view.CenterGrayToast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 违章选择查询城市
 */
public class VioChooseCityActivity extends BaseActivity implements View.OnClickListener, SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerOpenListener {

    /**
     * Separator placed between the merged support letters that backResult puts under
     * "supportLetter".
     */
    public static final String CITY_LETTER_SPLIT = "、";

    private LayoutInflater mInflater;

    private RelativeLayout mTopbarLayout;
    private TextView mBackTextView;
    private TextView mSaveTextView;
    private TextView mTitleTextView;
    private TextView mChoseTips;
    private AHQuickIndexListView mProvinceListView;
    private LinearLayout cityHolderView;
    private LinearLayout rootView;
    private VioSlidingDrawer mCityDrawer;
    private ListView mCityLV;
    private LinearLayout cityDrawerLayout;
    private TreeMap<String, List<VioProvinceEntity>> adapterData;
    /**
     * Replaced by showData with the config's list, then handed to cityAdapter each time a province
     * is tapped.
     */
    private List<Integer> singleProvinceIdList = new ArrayList<Integer>();
    private CenterGrayToast mToast;
    private Intent requestIntent;
    /**
     * Comma separated city ids from the caller; stays null when the intent carries no "allData"
     * bundle.
     */
    private String mCityIds;
    /**
     * Built by initSelectedCityList only when showData gets a non-empty map; add and remove paths
     * change it, then pass it to cityAdapter again so the drawer's marks follow it.
     */
    private List<VioCityEntity> mSelectedCityList;

    private VioProvinceListAdapter mProvinceAdapter;
    private VioCityAdapter cityAdapter;
    private TextView tip;
    private TextView line1;
    private TextView line2;
    private TextView line3;
    private TextView drawerLeftLine;

    /**
     * Colors are read by name once in onCreate and applied by changedSkin.
     */
    private int bgColor01;
    private int bgColor04;
    private int bgColor28;
    private int bgColor33;
    private int txColor01;
    private int txColor02;
    private int txColor03;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These colors and mInflater are set before super.onCreate and setContentView, so they
        // hold values whenever changedSkin or addCityToBar runs.
        bgColor01 = ResUtil.getColor(this, "ahlib_bgcolor01");
        bgColor04 = ResUtil.getColor(this, "ahlib_bgcolor04");
        bgColor28 = ResUtil.getColor(this, "ahlib_bgcolor28");
        bgColor33 = ResUtil.getColor(this, "ahlib_bgcolor33");
        txColor01 = ResUtil.getColor(this, "ahlib_textcolor01");
        txColor02 = ResUtil.getColor(this, "ahlib_textcolor02");
        txColor03 = ResUtil.getColor(this, "ahlib_textcolor03");
        mInflater = LayoutInflater.from(this);
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.vio_choose_city);
        requestIntent = this.getIntent();
        // With no "allData" bundle, an empty one is attached so backResult can always fetch and
        // fill it; otherwise the earlier selection ids are read from it.
        if (requestIntent.getBundleExtra("allData") == null) {
            requestIntent.putExtra("allData", new Bundle());
        } else {
            mCityIds = requestIntent.getBundleExtra("allData")
                    .getString("cityIds");
        }
        /*初始化城市配置信息*/
        VioCityConfigService vcs = VioCityConfigService.getInstance();
        // When the cache returns null, showData does nothing and the lists stay empty.
        VioCityConfigResult data = vcs.getConfigFromCache();
        showData(data);
    }

    /**
     * 初始化已选择城市列表
     *
     * @param cityIds 已选择城市Id列表String
     * @return 已选择城市列表
     */
    private List<VioCityEntity> initSelectedCityList(final String cityIds, final TreeMap<String, List<VioProvinceEntity>> adapterData) {
        // Ids are handled in the order given, and each one is matched against every city of every
        // province; each match adds both a block and an entry. For "12,5" the result is [city 12,
        // city 5] with two blocks. A null or empty string or a null map gives an empty list. A
        // token that is not a number, such as the empty one in "12,,5", makes parseInt throw
        // NumberFormatException.
        List<VioCityEntity> selectedCityList = new ArrayList<VioCityEntity>();
        if (!TextUtils.isEmpty(cityIds) && adapterData != null) {
            String[] cityIdsArray = cityIds.split(",");
            for (int i = 0; i < cityIdsArray.length; i++) {
                int cityId = Integer.parseInt(cityIdsArray[i]);
                Collection<List<VioProvinceEntity>> allPList = adapterData.values();
                for (List<VioProvinceEntity> pList : allPList) {
                    for (VioProvinceEntity procince : pList) {
                        List<VioCityEntity> citys = procince.getCityList();
                        for (VioCityEntity city : citys) {
                            if (cityId == city.getCityid()) {
                                // 保存着所有已选的城市列表
                                addCityToBar(city.getCityid(), city.getName());
                                selectedCityList.add(city);
                            }
                        }
                    }
                }
            }
        }
        return selectedCityList;
    }

    @Override
    public void fillStaticUIData() {
        // Views and listeners are set up here; showData uses mProvinceListView, mProvinceAdapter
        // and cityHolderView, so this must have run first.
        rootView = (LinearLayout) findViewById(R.id.vio_choose_city_layout);
        mTopbarLayout = (RelativeLayout) findViewById(R.id.vio_choose_city_topbar_layout);
        mBackTextView = (TextView) findViewById(R.id.common_top_nav_back);
        mBackTextView.setOnClickListener(this);
        mSaveTextView = (TextView) findViewById(R.id.common_top_nav_right_txt);
        mSaveTextView.setVisibility(View.VISIBLE);
        mSaveTextView.setText("完成");
        mSaveTextView.setOnClickListener(this);
        mTitleTextView = (TextView) findViewById(R.id.common_top_nav_center_title);
        mTitleTextView.setText("选择城市");

        mChoseTips = (TextView) findViewById(R.id.vio_choose_city_tips);
        mProvinceListView = (AHQuickIndexListView) findViewById(R.id.vio_choose_city_province_listview);
        mProvinceAdapter = new VioProvinceListAdapter(this);

        mProvinceListView.setAdapter(mProvinceAdapter);
        mProvinceListView.setOnItemClickListener(new ProvinceClick());
        mProvinceListView.setOnScrollListener(new ProvinceScroll());
        mProvinceListView.initOverlay(this, rootView);

        mToast = new CenterGrayToast(this);
        cityHolderView = (LinearLayout) findViewById(R.id.vio_choose_city_chose_hodler);
        tip = (TextView) findViewById(R.id.vio_choose_city_tip);
        line1 = (TextView) findViewById(R.id.vio_choose_city_line1);
        line2 = (TextView) findViewById(R.id.vio_choose_city_line2);
        line3 = (TextView) findViewById(R.id.vio_choose_city_line3);
        drawerLeftLine = (TextView) findViewById(R.id.vio_choose_city_drawer_line);
        cityDrawerLayout = (LinearLayout) findViewById(R.id.vio_choose_city_drawer_layout);
        mCityDrawer = (VioSlidingDrawer) findViewById(R.id.vio_choose_city_city_drawer);
        mCityDrawer.setView(mCityDrawer.getHandle(), mCityDrawer.getContent());
        mCityDrawer.setOnDrawerCloseListener(this);
        mCityDrawer.setOnDrawerOpenListener(this);
        // The drawer's layout stays hidden until onDrawerOpened shows it.
        cityDrawerLayout.setVisibility(View.GONE);
        mCityLV = (ListView) findViewById(R.id.vio_choose_city_drawer_content);
        mCityLV.setOnItemClickListener(new OnCityClick());
        cityAdapter = new VioCityAdapter(this);
        mCityLV.setAdapter(cityAdapter);
        // Colors are applied once the views exist, because changedSkin uses every view found
        // above.
        changedSkin();
    }

    /**
     * Uses the colors cached in onCreate; called at setup and again on a skin change. The province
     * list gets a 1 pixel divider and the city list gets none.
     */
    private void changedSkin() {
        cityDrawerLayout.setBackgroundColor(bgColor01);
        mTopbarLayout.setBackgroundColor(bgColor01);
        mBackTextView.setTextColor(txColor02);
        mTitleTextView.setTextColor(txColor03);
        rootView.setBackgroundColor(bgColor01);
        tip.setBackgroundColor(bgColor28);
        tip.setTextColor(txColor03);
        line1.setBackgroundColor(bgColor33);
        line2.setBackgroundColor(bgColor33);
        line3.setBackgroundColor(bgColor33);
        drawerLeftLine.setBackgroundColor(bgColor33);
        mChoseTips.setTextColor(txColor01);
        mProvinceListView.setDivider(new ColorDrawable(bgColor04));
        mProvinceListView.setDividerHeight(1);
        mCityLV.setDivider(null);
        mCityLV.setDividerHeight(0);
    }

    /**
     * 显示城市选择列表
     *
     * @param data 城市配置数据
     */
    public void showData(VioCityConfigResult data) {
        // Null data changes nothing. A null or empty map keeps the single-province ids but leaves
        // mSelectedCityList null.
        if (data != null) {
            adapterData = data.mList;
            singleProvinceIdList = data.singleProvinceIdList;
            if (adapterData != null && !adapterData.isEmpty()) {
                mProvinceListView.setLetters(extractLetters(adapterData));
                mProvinceAdapter.setData(adapterData);
                mProvinceAdapter.notifyDataSetChanged();
                /*初始化已选择城市*/
                mSelectedCityList = initSelectedCityList(mCityIds, adapterData);
            }
        }
    }

    /**
     * 提取索引
     */
    private ArrayList<LetterListView.LetterEntity> extractLetters(Map<String, List<VioProvinceEntity>> map) {
        // Adds one index entry for each key whose province list is non-empty. The letter is the
        // key's first character, and section is the entry's position in the map, empty keys
        // included. With keys "A", "B" (empty) and "C", entries are A with section 0 and C with
        // section 2. A null or empty map returns null. The cast needs each value to be an
        // ArrayList, and substring needs each key to be non-empty.
        ArrayList<LetterListView.LetterEntity> letters = null;
        if (map != null && map.size() > 0) {
            letters = new ArrayList<LetterListView.LetterEntity>();
            List<Map.Entry<String, List<VioProvinceEntity>>> list = new ArrayList<Map.Entry<String, List<VioProvinceEntity>>>(
                    map.entrySet());
            for (int i = 0; i < list.size(); i++) {
                Map.Entry<String, List<VioProvinceEntity>> entity = list.get(i);
                String firstLetter = entity.getKey().substring(0, 1);
                ArrayList<VioProvinceEntity> provinceList = (ArrayList<VioProvinceEntity>) entity.getValue();
                if (provinceList != null && provinceList.size() > 0) {
                    LetterListView.LetterEntity le = new LetterListView.LetterEntity();
                    le.letter = firstLetter;
                    le.data = entity.getKey();
                    le.section = i;
                    letters.add(le);
                }
            }
        }
        return letters;
    }

    /**
     * 选择城市， 添加城市至选择框
     *
     * @param cityId 城市id
     * @param cityName 城市Name
     */
    private void addCityToBar(int cityId, String cityName) {
        // The first block takes the place of the tip text; removing it again on later calls has no
        // effect because it is no longer a child.
        cityHolderView.removeView(mChoseTips);
        RelativeLayout block = (RelativeLayout) mInflater.inflate(R.layout.vio_chose_city_block, null);
        // The city id stored in the tag is what deSelectCity and DelCityListener read back to find
        // the city.
        block.setTag(Integer.valueOf(cityId));
        TextView txt = (TextView) block.findViewById(R.id.vio_choose_city_block_txt);
        txt.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rect_for_city_choice));
        ImageView delImg = (ImageView) block.findViewById(R.id.vio_choose_city_block_del_img);
        delImg.setImageDrawable(getResources().getDrawable(R.drawable.vio_del_city));
        txt.setText(cityName);
        txt.setTextColor(txColor03);
        // A tap anywhere on the block deselects the city.
        block.setOnClickListener(new DelCityListener());
        cityHolderView.addView(block);
    }

    /**
     * 删除城市，取消选择
     *
     * @param cityId 城市id
     */
    private void deSelectCity(int cityId) {
        // The child count is taken before removal. If it was 1, the removed block was the only
        // child, so the tip text is put back. Only the first matching block and list entry are
        // removed, and the drawer adapter is then refreshed.
        int count = cityHolderView.getChildCount();
        for (int i = 0; i < count; i++) {
            RelativeLayout ll = (RelativeLayout) cityHolderView.getChildAt(i);
            int cid = (Integer) ll.getTag();
            if (cid == cityId) {
                cityHolderView.removeView(ll);
                break;
            }
        }
        if (count == 1)
            cityHolderView.addView(mChoseTips);
        /*从cityList中删除对应的CityEntity*/
        for (int i = 0; i < mSelectedCityList.size(); i++) {
            if (mSelectedCityList.get(i).getCityid() == cityId) {
                mSelectedCityList.remove(i);
                break;
            }
        }
        cityAdapter.setSelectedList(mSelectedCityList);
        cityAdapter.notifyDataSetChanged();

    }

    /**
     * 处理携带用户选择结果返回页面
     */
    private void backResult() {
        // Ids are joined with commas and names with spaces, in selection order. The three lengths
        // take the largest value among the selected cities, and stay 0 when none are selected.
        // registUrl takes the first non-empty login url. For example, frame lengths 6 and 17 give
        // 17. An empty or null selection writes empty strings and zeros.
        String selectedCityIdList = "";
        String selectedCityNameList = "";
        int framenumlen = 0;
        int enginenumlen = 0;
        int regnumlen = 0;
        String registUrl = "";
        StringBuilder supportBrandLetters = new StringBuilder();
        if (mSelectedCityList == null || mSelectedCityList.isEmpty()) {
            selectedCityIdList = "";
            selectedCityNameList = "";
        } else {
            // Collects the support letters of all selected cities without duplicates: "A,B" and
            // "B,C" give A, B and C. They are joined with CITY_LETTER_SPLIT in the set's iteration
            // order, not in input order.
            HashSet<String> set = new HashSet<String>();
            for (int i = 0; i < mSelectedCityList.size(); i++) {
                VioCityEntity city = mSelectedCityList.get(i);
                if (i == 0) {
                    selectedCityIdList = String.valueOf(city.getCityid());
                    selectedCityNameList = city.getName();
                } else {
                    selectedCityIdList = selectedCityIdList + ","
                            + String.valueOf(city.getCityid());
                    selectedCityNameList = selectedCityNameList + " " + city.getName();
                }
                if (framenumlen < city.getFramenumlen()) {
                    framenumlen = city.getFramenumlen();
                }
                if (enginenumlen < city.getEnginenumlen()) {
                    enginenumlen = city.getEnginenumlen();
                }
                if (regnumlen < city.getRegisternumlen()) {
                    regnumlen = city.getRegisternumlen();
                }
                if (TextUtils.isEmpty(registUrl) && !TextUtils.isEmpty(city.getLoginurl())) {
                    registUrl = city.getLoginurl();
                }

                String supportLetters = city.getSupportnum();
                if (!TextUtils.isEmpty(supportLetters)) {
                    String[] array = supportLetters.split(",");
                    for (String letter : array) {
                        set.add(letter);
                    }
                }
            }
            Iterator<String> iterator = set.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                if (index == 0) {
                    supportBrandLetters.append(iterator.next());
                } else {
                    supportBrandLetters.append(CITY_LETTER_SPLIT).append(iterator.next());
                }
                index++;
            }
        }
        // Never null here, because onCreate attaches an empty bundle when the caller sent none.
        Bundle mBundle = requestIntent.getBundleExtra("allData");
        mBundle.putString("cityIds", selectedCityIdList);
        mBundle.putString("cityNames", selectedCityNameList);
        mBundle.putInt("framenumlen", framenumlen);
        mBundle.putInt("enginenumlen", enginenumlen);
        mBundle.putInt("regnumlen", regnumlen);
        mBundle.putString("registUrl", registUrl);
        mBundle.putString("supportLetter", supportBrandLetters.toString());
        // putExtras also copies every result key into the intent's top-level extras.
        requestIntent.putExtras(mBundle);
        // The launching intent itself is returned as the result.
        setResult(Activity.RESULT_OK, requestIntent);
        finish();
    }

    /**
     * Marks the tapped province as selected, gives cityAdapter its cities together with the
     * current selection and the single-province ids, and opens the drawer if it is closed. Items
     * that are not a VioProvinceEntity are ignored.
     */
    private class ProvinceClick extends AHPinnedHeaderListView.OnItemClickListener {
        public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
            Object object = mProvinceAdapter.getItem(section, position);
            if (object instanceof VioProvinceEntity) {
                VioProvinceEntity entity = (VioProvinceEntity) object;
                mProvinceAdapter.setSelectedProvinceId(entity.getProvinceid());
                mProvinceAdapter.notifyDataSetChanged();
                /*开启右滑动抽屉*/
                cityAdapter.setSingleProvinceIdList(singleProvinceIdList);
                cityAdapter.setSelectedList(mSelectedCityList);
                cityAdapter.setAllData(entity.getCityList());
                if (!mCityDrawer.isOpened())
                    mCityDrawer.open();
            }

        }

        public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
        }
    }

    /**
     * Starting a touch scroll on the province list closes an open drawer; other scroll states
     * leave it open.
     */
    private class ProvinceScroll implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                if (mCityDrawer.isOpened()) {
                    mCityDrawer.close();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /*右滑动抽屉中城市的点击事件监听器*/
    class OnCityClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A city already in the selection is deselected. Otherwise the checks run in this
            // order: at most 3 cities, support equal to 1, then enable, and the first failed check
            // shows its toast. With 3 cities chosen, an unsupported city gets the limit message.
            VioCityEntity clickCity = (VioCityEntity) cityAdapter.getItem(position);
            int cityId = clickCity.getCityid();
            String cityName = clickCity.getName();
            boolean support = clickCity.getSupport() == 1;
            boolean enable = clickCity.getEnable();
            boolean supportOversize = clickCity.getSupportoversize() == 1;

            // The loop does not stop at the first match; it only sets the flag.
            boolean isDuplicate = false;
            if (mSelectedCityList != null) {
                for (VioCityEntity city : mSelectedCityList) {
                    if (cityId == city.getCityid()) {
                        isDuplicate = true;
                    }
                }
            }
            if (isDuplicate) {
                // 处理当前已选择的城市Id
                deSelectCity(cityId);
            } else {
                if (mSelectedCityList.size() >= 3) {
                    mToast.setText("抱歉，目前您最多可以选择3个城市！").show();
                } else if (!support) {
                    mToast.setText("抱歉，暂不支持此城市，正在努力完善中！").show();
                } else if (!enable) {
                    mToast.setText("抱歉，目前" + clickCity.getDisableCityName() + "不支持和本省外的城市同时查询").show();
                } else {
                    addCityToBar(clickCity.getCityid(), clickCity.getName());
                    mSelectedCityList.add(clickCity);
                    cityAdapter.setSelectedList(mSelectedCityList);
                    cityAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /*已选择城市的点击事件监听器*/
    class DelCityListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The listener sits on the block itself, so v is the RelativeLayout whose tag holds
            // the city id.
            RelativeLayout ll = (RelativeLayout) v;
            int cityId = (Integer) ll.getTag();
            deSelectCity(cityId);
        }
    }

    /*点击顶部返回或完成按钮*/
    @Override
    public void onClick(View v) {
        // Back and done do the same thing: both return RESULT_OK with the current selection.
        switch (v.getId()) {
            case R.id.common_top_nav_back:
            case R.id.common_top_nav_right_txt:
                backResult();
                break;
            default:
                break;
        }

    }

    /**
     * Reapplies the cached colors; the colors themselves are not read again.
     */
    public void onSkinChangedActivity() {
        changedSkin();
    }

    @Override
    public void onDrawerOpened() {
        // The drawer's layout is visible only while the drawer is open.
        cityDrawerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDrawerClosed() {
        cityDrawerLayout.setVisibility(View.GONE);
    }

}
