/*
 * Drives a form that builds a VioCarEntity, checks it against the chosen cities' needs and submits
 * it. The flow runs submit, then addCar, then either processCode (captcha dialogs, then addCar
 * again with the codes) or onAddSuccess, then processTask and finally finishWithResult. City needs
 * come from VioChooseCityActivity's result or, for an edited car, from the cached city config
 * through initCityNeeds; both paths end in showCityNeeds, which stores the lengths and URL that
 * checkInput enforces. mCarEntity holds the picked type, spec and cities, while typed text stays
 * in the views until submit copies it into a clone.
 */
package com.calbedor.plugin.violation.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.commonlib.view.alert.AHCustomProgressDialog;
import com.calbedor.commonlib.view.alert.AHToastUtil;
import com.calbedor.mainlib.business.ui.commonbrowser.activity.CommBrowserActivity;
import com.calbedor.mainlib.common.user.UserHelper;
import com.calbedor.mainlib.common.util.ResUtil;
import com.calbedor.mainlib.core.BaseActivity;
import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.net.error.AHError;
import com.calbedor.plugin.violation.R;
import com.calbedor.plugin.violation.bean.VioAddCarResult;
import com.calbedor.plugin.violation.bean.VioCarEntity;
import com.calbedor.plugin.violation.bean.VioCityGroupEntity;
import com.calbedor.plugin.violation.bean.VioCodeEntity;
import com.calbedor.plugin.violation.bean.VioCodeList;
import com.calbedor.plugin.violation.bean.VioTaskBackResult;
import com.calbedor.plugin.violation.bean.VioTaskEntity;
import com.calbedor.plugin.violation.bean.VioViolationEntity;
import com.calbedor.plugin.violation.common.bean.VioCityConfigResult;
import com.calbedor.plugin.violation.common.bean.VioCityEntity;
import com.calbedor.plugin.violation.common.bean.VioProvinceEntity;
import com.calbedor.plugin.violation.common.choosecar.ChooseBrandSeriesSpecDrawer;
import com.calbedor.plugin.violation.common.choosecity.VioChooseCityActivity;
import com.calbedor.plugin.violation.common.choosecity.VioCityAdapter;
import com.calbedor.plugin.violation.common.choosecity.VioCityConfigService;
import com.calbedor.plugin.violation.common.constant.StatisticConstants;
import com.calbedor.plugin.violation.common.constant.ViolationUmsParam;
import com.calbedor.plugin.violation.common.util.BaseServant;
import com.calbedor.plugin.violation.common.util.Lg;
import com.calbedor.plugin.violation.common.view.NoDoubleClickListener;
import com.calbedor.plugin.violation.common.view.ProvinceShortNamePopupWindow;
import com.calbedor.plugin.violation.db.VioCarDb;
import com.calbedor.plugin.violation.db.VioCityDb;
import com.calbedor.plugin.violation.db.ViolationDb;
import com.calbedor.plugin.violation.request.VioAddOrModifyCarServant;
import com.calbedor.plugin.violation.util.ProxyExecutor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 添加/修改违章查询车辆。入参 editmode、viocardata（VioCarEntity 或 VioListItemEntity）；
 * 提交成功后车辆及其城市、违章写入本地库，以 RESULT_OK 带回 addsucc、newvioids、newcarid、payurl、isshowpaybutton。
 */
public class VioAddCarActivity extends BaseActivity {

    // 选择查询城市的请求码
    private final static int       REQUEST_CHOOSE_CITY   = 2560;

    private LinearLayout           mRootView;
    private TextView               mTitleTextView;
    private TextView               mBackTextView;
    private TextView               mBrandTypeTextView;
    private TextView               mBrandLetterTextView;
    private EditText               mBrandNumEditText;
    private TextView               mSeriesTextView;
    private TextView               mCityTextView;
    private View                   mEngineFrameGroup;
    private View                   mEngineLayout;
    private EditText               mEngineEditText;
    private View                   mFrameLayout;
    private EditText               mFrameEditText;
    private View                   mUserNameLayout;
    private EditText               mUserNameEditText;
    private View                   mPwdLayout;
    private EditText               mPwdEditText;
    private EditText               mMemoEditText;
    private TextView               mTipTextView;
    private TextView               mSubmitTextView;
    /**
     * One listener serves all four tracked inputs and tells them apart by view id.
     */
    private OnInputFocus           mFocusListener        = new OnInputFocus();

    /**
     * Created on first use and reused afterwards; onDestroy closes it.
     */
    private ProvinceShortNamePopupWindow mProvinceWindow;
    /**
     * Created and added to the content view on first use, then reused.
     */
    private ChooseBrandSeriesSpecDrawer  mCarDrawer;

    /** 主题定义颜色值 */
    private int                    mbgColor01;
    private int                    mbgColor31;
    private int                    mbgColor33;
    private int                    mtxColor02;
    private int                    mtxColor03;
    private int                    mtxColor04;
    private int                    mtxColor05;

    // 是否修改车辆
    private boolean                mEditMode;
    // 表单对应的车辆，选择的车型、城市、车辆类型直接写入
    private VioCarEntity           mCarEntity;
    // 修改前的车辆id，服务端换了id时先清理旧车数据
    private int                    mOldCarId;

    // 所选城市要求的发动机号、车架号位数，0为不需要
    private int                    mEngineNumLen;
    private int                    mFrameNumLen;
    // 所选城市的注册地址，有值即需要用户名和密码
    private String                 mRegistUrl            = "";
    // 所选城市支持的车牌
    private String                 mSupportLetter        = "";

    /**
     * Replaced on every addCar and kept so the progress dialog's dismiss listener and onDestroy
     * can cancel the request in flight.
     */
    private VioAddOrModifyCarServant mAddServant;
    private AHCustomProgressDialog customProgressDialog;
    /**
     * True from showProgressDialog until the answer, a dismissal or cancelProgressDialog; submit
     * ignores taps while it is set.
     */
    private boolean                isPosting;

    // 验证码
    private VioCodeList            mCodeList;
    /**
     * Dialogs still open in the current captcha round; the resend happens when the last codeFinish
     * brings it to 0.
     */
    private int                    allCodeCount          = 0;
    /**
     * Set by any codeCancel in the round, and it blocks the resend even if the other dialogs
     * finish.
     */
    private boolean                isCodeCanceled;

    // 添加成功后的返回数据
    private boolean                mAddSucc;
    /**
     * Gathers ids from the add result and from every task callback; the set keeps an id reported
     * twice as a single entry.
     */
    private HashSet<String>        mNewVioIds            = new HashSet<String>();
    private int                    mNewCarId;
    private String                 mPayUrl;
    private boolean                isShowPayButton;
    /**
     * Every executor started, so cancelTask can stop them all on back or destroy.
     */
    private List<ProxyExecutor>    mProxyExecutorList    = new ArrayList<ProxyExecutor>();

    /**
     * 做一些初始化工作
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 字体颜色引用
        mbgColor01 = ResUtil.getColor(this, "ahlib_bgcolor01");
        mbgColor31 = ResUtil.getColor(this, "ahlib_bgcolor31");
        mbgColor33 = ResUtil.getColor(this, "ahlib_bgcolor33");
        mtxColor02 = ResUtil.getColor(this, "ahlib_textcolor02");
        mtxColor03 = ResUtil.getColor(this, "ahlib_textcolor03");
        mtxColor04 = ResUtil.getColor(this, "ahlib_textcolor04");
        mtxColor05 = ResUtil.getColor(this, "ahlib_textcolor05");

        Intent intent = getIntent();
        mEditMode = intent.getBooleanExtra("editmode", false);
        if (mEditMode) {
            // VioListItemEntity extends VioCarEntity, so both kinds arrive here.
            mCarEntity = (VioCarEntity) intent.getSerializableExtra("viocardata");
        }
        // An edit without a car becomes an add.
        if (mCarEntity == null) {
            mEditMode = false;
            mCarEntity = new VioCarEntity();
        }
        // 车辆类型只有小型车和大型车，未设置的按小型车
        if (mCarEntity.getCarType() != VioCityAdapter.CAR_TYPE_BIG_CAR) {
            // Any value other than the big-car type, including an unset one, becomes small car, so
            // the rest of the page only ever sees two types.
            mCarEntity.setCarType(VioCityAdapter.CAR_TYPE_SMALL_CAR);
        }
        // Read once, before any edit; onAddSuccess compares it with the server's id and uses it
        // only in edit mode.
        mOldCarId = mCarEntity.getCarid();
        // Must come before showCarData, which writes into the views that fillStaticUIData looks
        // up.
        super.setContentView(R.layout.vio_add_car);
        showCarData();
        createPvParams();
    }

    @Override
    protected void onPause() {
        super.onPause();
        endPv();
    }

    /**
     * 开始的时候，定义静态布局
     */
    @Override
    public void fillStaticUIData() {
        mRootView = (LinearLayout) findViewById(R.id.vio_add_car_root_background);
        mBackTextView = (TextView) findViewById(R.id.common_top_nav_back);
        mBackTextView.setOnClickListener(new OnClick());
        mTitleTextView = (TextView) findViewById(R.id.common_top_nav_center_title);
        findViewById(R.id.common_top_nav_right_stub).setVisibility(View.GONE);

        mBrandTypeTextView = (TextView) findViewById(R.id.vio_add_car_01_brandtype);
        mBrandTypeTextView.setOnClickListener(new OnClick());
        findViewById(R.id.vio_add_car_01_whatis).setOnClickListener(new OnClick());
        mBrandLetterTextView = (TextView) findViewById(R.id.vio_add_car_02_brandletter);
        mBrandLetterTextView.setOnClickListener(new OnClick());
        mBrandNumEditText = (EditText) findViewById(R.id.vio_add_car_02_brandnum);
        // Only the plate number, engine, frame and memo inputs carry the focus listener; the
        // username and password fields are not counted.
        mBrandNumEditText.setOnFocusChangeListener(mFocusListener);
        mSeriesTextView = (TextView) findViewById(R.id.vio_add_car_06_series);
        mSeriesTextView.setOnClickListener(new OnClick());
        mCityTextView = (TextView) findViewById(R.id.vio_add_car_03_violationcity);
        mCityTextView.setOnClickListener(new OnClick());

        mEngineFrameGroup = findViewById(R.id.vio_add_car_group03);
        mEngineLayout = findViewById(R.id.vio_add_car_enginenum_layout);
        mEngineEditText = (EditText) findViewById(R.id.vio_add_car_04_enginenum);
        mEngineEditText.setOnFocusChangeListener(mFocusListener);
        findViewById(R.id.vio_add_car_04_whatis).setOnClickListener(new OnClick());
        mFrameLayout = findViewById(R.id.vio_add_car_framenum_layout);
        mFrameEditText = (EditText) findViewById(R.id.vio_add_car_05_framenum);
        mFrameEditText.setOnFocusChangeListener(mFocusListener);
        findViewById(R.id.vio_add_car_05_whatis).setOnClickListener(new OnClick());
        mUserNameLayout = findViewById(R.id.vio_add_car_051_layout);
        mUserNameEditText = (EditText) findViewById(R.id.vio_add_car_051_username);
        findViewById(R.id.vio_add_car_051_whatis).setOnClickListener(new OnClick());
        mPwdLayout = findViewById(R.id.vio_add_car_052_layout);
        mPwdEditText = (EditText) findViewById(R.id.vio_add_car_052_pwd);
        findViewById(R.id.vio_add_car_052_whatis).setOnClickListener(new OnClick());

        mMemoEditText = (EditText) findViewById(R.id.vio_add_car_07_memo);
        mMemoEditText.setOnFocusChangeListener(mFocusListener);
        mTipTextView = (TextView) findViewById(R.id.vio_add_car_08_tip);
        mSubmitTextView = (TextView) findViewById(R.id.vio_add_car_submit);
        mSubmitTextView.setOnClickListener(new OnClick());
        // Applied only after every view is found, since the colouring touches most of them.
        changeBgColorAndDrawable();
    }

    /**
     * 设置各种页面背景色，字体颜色
     */
    private void changeBgColorAndDrawable() {
        mRootView.setBackgroundColor(mbgColor31);
        mBackTextView.setTextColor(mtxColor02);
        mTitleTextView.setTextColor(mtxColor03);
        // Group, line and label ids are listed by hand, so a new row in the layout needs its ids
        // added here to follow the theme.
        int[] groups = {R.id.vio_add_car_group01, R.id.vio_add_car_group02,
                R.id.vio_add_car_group03, R.id.vio_add_car_group04};
        for (int id : groups) {
            findViewById(id).setBackgroundColor(mbgColor01);
        }
        int[] lines = {R.id.vio_add_car_line01, R.id.vio_add_car_line02, R.id.vio_add_car_line03,
                R.id.vio_add_car_line04, R.id.vio_add_car_line05, R.id.vio_add_car_line051,
                R.id.vio_add_car_line052, R.id.vio_add_car_line06, R.id.vio_add_car_line07};
        for (int id : lines) {
            findViewById(id).setBackgroundColor(mbgColor33);
        }
        int[] labels = {R.id.vio_add_car_01_label, R.id.vio_add_car_02_label, R.id.vio_add_car_03_label,
                R.id.vio_add_car_04_label, R.id.vio_add_car_05_label, R.id.vio_add_car_051_label,
                R.id.vio_add_car_052_label, R.id.vio_add_car_06_label, R.id.vio_add_car_07_label};
        for (int id : labels) {
            ((TextView) findViewById(id)).setTextColor(mtxColor04);
        }
        // EditText extends TextView, so both kinds of input share one loop.
        TextView[] inputs = {mBrandTypeTextView, mBrandLetterTextView, mBrandNumEditText, mSeriesTextView,
                mCityTextView, mEngineEditText, mFrameEditText, mUserNameEditText, mPwdEditText, mMemoEditText};
        for (TextView input : inputs) {
            input.setTextColor(mtxColor03);
            input.setHintTextColor(mtxColor05);
        }
        mTipTextView.setTextColor(mtxColor05);
    }

    /**
     * 表单显示车辆的值，修改时为原车信息
     */
    private void showCarData() {
        mTitleTextView.setText(mEditMode ? "修改车辆" : "添加车辆");
        showBrandType();
        // 车牌：首字为省份简称，其余为号码
        String carNum = mCarEntity.getCarNum();
        // An empty number leaves both fields blank; otherwise the first character goes to the
        // letter field and the rest to the number, for example "AB123" becomes "A" and "B123".
        if (carNum.length() > 0) {
            mBrandLetterTextView.setText(carNum.substring(0, 1));
            mBrandNumEditText.setText(carNum.substring(1));
        }
        mSeriesTextView.setText(mCarEntity.getCarTypeName());
        mEngineEditText.setText(mCarEntity.getEnginenumber());
        mFrameEditText.setText(mCarEntity.getFramenumber());
        mUserNameEditText.setText(mCarEntity.getUsername());
        mPwdEditText.setText(mCarEntity.getUserpwd());
        mMemoEditText.setText(mCarEntity.getCarName());
        // Runs last so the engine, frame and username fields already hold the car's values, which
        // showCityNeeds uses to keep those rows visible.
        initCityNeeds(mCarEntity.getCityIds());
    }

    private void showBrandType() {
        if (mCarEntity.getCarType() == VioCityAdapter.CAR_TYPE_BIG_CAR) {
            mBrandTypeTextView.setText("大型车");
        } else {
            mBrandTypeTextView.setText("小型车");
        }
    }

    /**
     * 修改车辆时，从城市配置里找出原车城市的名字和要求，与选择城市页返回的值算法相同。
     * 配置不在缓存时，城市名取自本地库，已填写的项照常显示。
     */
    private void initCityNeeds(String cityIds) {
        if (TextUtils.isEmpty(cityIds)) {
            // With no cities, the engine, frame and login rows hide unless they already hold text.
            showCityNeeds("", 0, 0, "", "");
            return;
        }
        String cityNames = "";
        int engineLen = 0;
        int frameLen = 0;
        String registUrl = "";
        HashSet<String> letters = new HashSet<String>();
        // May be null before any config is stored; findCity then returns null for every city.
        VioCityConfigResult config = VioCityConfigService.getInstance().getConfigFromCache();
        for (String cityid : cityIds.split(",")) {
            // Expects a comma list such as "12,34"; a part that is not a number makes parseInt
            // throw.
            int cId = Integer.parseInt(cityid);
            VioCityEntity city = findCity(config, cId);
            String name;
            if (city == null) {
                // Falls back to the city row stored for this car; only the name is known then, so
                // that city adds no lengths, URL or letters.
                name = VioCityDb.getInstance().getOneCity(mCarEntity.getCarid(), cId).getCityname();
            } else {
                name = city.getName();
                // Keeps the largest requirement across cities; for example, engine lengths 6 and 0
                // give 6.
                engineLen = Math.max(engineLen, city.getEnginenumlen());
                frameLen = Math.max(frameLen, city.getFramenumlen());
                // Keeps the first non-empty login URL in list order.
                if (TextUtils.isEmpty(registUrl) && !TextUtils.isEmpty(city.getLoginurl())) {
                    registUrl = city.getLoginurl();
                }
                if (!TextUtils.isEmpty(city.getSupportnum())) {
                    // Letters from all cities are merged; the HashSet drops duplicates and does
                    // not keep their order.
                    for (String letter : city.getSupportnum().split(",")) {
                        letters.add(letter);
                    }
                }
            }
            if (!TextUtils.isEmpty(name)) {
                // Non-empty names are joined with single spaces.
                cityNames = cityNames.length() == 0 ? name : cityNames + " " + name;
            }
        }
        // Joined with VioChooseCityActivity.CITY_LETTER_SPLIT so the text matches what that page
        // returns as supportLetter.
        showCityNeeds(cityNames, engineLen, frameLen, registUrl,
                TextUtils.join(VioChooseCityActivity.CITY_LETTER_SPLIT, letters));
    }

    private VioCityEntity findCity(VioCityConfigResult config, int cityId) {
        if (config == null || config.mList == null) {
            return null;
        }
        // Scans every section, province and city in turn, and the first match wins.
        for (List<VioProvinceEntity> pList : config.mList.values()) {
            for (VioProvinceEntity province : pList) {
                for (VioCityEntity city : province.getCityList()) {
                    if (city.getCityid() == cityId) {
                        return city;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 按所选城市的要求显示发动机号、车架号、用户名和密码行，位数写在提示里。
     * 不要求的行若已有内容（修改车辆，配置未知时）也保留显示。
     */
    private void showCityNeeds(String cityNames, int engineLen, int frameLen, String registUrl, String supportLetter) {
        mCityTextView.setText(cityNames);
        // Stored for checkInput, which enforces exactly these lengths and the URL below.
        mEngineNumLen = engineLen;
        mFrameNumLen = frameLen;
        // Null extras from the choose-city result are stored as "", so later isEmpty checks treat
        // them as not required.
        mRegistUrl = registUrl == null ? "" : registUrl;
        mSupportLetter = supportLetter == null ? "" : supportLetter;

        mEngineEditText.setHint(engineLen > 0 ? "请输入发动机号后" + engineLen + "位" : "请输入发动机号");
        // Example: engineLen 0 with an edited car's engine number still filled keeps the row
        // shown, while 0 with an empty field hides it.
        mEngineLayout.setVisibility(engineLen > 0 || mEngineEditText.length() > 0 ? View.VISIBLE : View.GONE);
        mFrameEditText.setHint(frameLen > 0 ? "请输入车架号后" + frameLen + "位" : "请输入车架号");
        mFrameLayout.setVisibility(frameLen > 0 || mFrameEditText.length() > 0 ? View.VISIBLE : View.GONE);
        // The group hides only when both of its rows are hidden.
        mEngineFrameGroup.setVisibility(mEngineLayout.getVisibility() == View.VISIBLE
                || mFrameLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        // The username and password rows show or hide together, based only on the URL or an
        // existing username; a saved password alone does not keep them shown.
        boolean needUserPwd = !TextUtils.isEmpty(mRegistUrl) || mUserNameEditText.length() > 0;
        mUserNameLayout.setVisibility(needUserPwd ? View.VISIBLE : View.GONE);
        mPwdLayout.setVisibility(needUserPwd ? View.VISIBLE : View.GONE);

        if (TextUtils.isEmpty(mSupportLetter)) {
            mTipTextView.setText("请填写真实的车辆信息，以便准确查询违章");
        } else {
            mTipTextView.setText("所选城市支持的车牌：" + mSupportLetter);
        }
    }

    /** 内部类=按钮时间监听器，每个控件一个，只挡同一控件的连击 */
    private class OnClick extends NoDoubleClickListener {

        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.common_top_nav_back:
                    onBackPressed();
                    break;
                case R.id.vio_add_car_01_brandtype:
                    chooseBrandType();
                    break;
                case R.id.vio_add_car_02_brandletter:
                    countEvent(StatisticConstants.V490_ILLEGAL_CAR_LICENSE_CITY_ADD,
                            StatisticConstants.V490_ILLEGAL_CAR_LICENSE_CITY_UPDATE);
                    showProvinceWindow();
                    break;
                case R.id.vio_add_car_06_series:
                    countEvent(StatisticConstants.V490_ILLEGAL_CAR_SPEC_ADD,
                            StatisticConstants.V490_ILLEGAL_CAR_SPEC_UPDATE);
                    openCarDrawer();
                    break;
                case R.id.vio_add_car_03_violationcity:
                    countEvent(StatisticConstants.V490_ILLEGAL_CAR_QUERY_CITY_ADD,
                            StatisticConstants.V490_ILLEGAL_CAR_QUERY_CITY_UPDATE);
                    // Sends the current comma list of ids inside the allData bundle; the answer
                    // arrives in onActivityResult under REQUEST_CHOOSE_CITY.
                    Intent i = new Intent(VioAddCarActivity.this, VioChooseCityActivity.class);
                    Bundle allData = new Bundle();
                    allData.putString("cityIds", mCarEntity.getCityIds());
                    i.putExtra("allData", allData);
                    startActivityForResult(i, REQUEST_CHOOSE_CITY);
                    break;
                case R.id.vio_add_car_01_whatis:
                    showSamplePic(R.drawable.vio_brand_type, "小型车为蓝底白字号牌，大型车为黄底黑字号牌");
                    break;
                case R.id.vio_add_car_04_whatis:
                    showSamplePic(R.drawable.vio_pic_driving, "发动机号见行驶证上的“发动机号码”一栏");
                    break;
                case R.id.vio_add_car_05_whatis:
                    showSamplePic(R.drawable.vio_pic_driving, "车架号即行驶证上的“车辆识别代号”");
                    break;
                case R.id.vio_add_car_051_whatis:
                case R.id.vio_add_car_052_whatis:
                    showUserPwdDialog();
                    break;
                case R.id.vio_add_car_submit:
                    submit();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 输入框获得焦点记“添加/修改”，离开时有内容记“完成”
     */
    private class OnInputFocus implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            String[] labels;
            // Each tracked field maps to four labels: add and update on focus, then add and update
            // on leaving with text, with countEvent picking by mode.
            switch (v.getId()) {
                case R.id.vio_add_car_02_brandnum:
                    labels = new String[]{StatisticConstants.V490_ILLEGAL_CAR_LICENSE_NUMBER_ADD,
                            StatisticConstants.V490_ILLEGAL_CAR_LICENSE_NUMBER_UPDATE,
                            StatisticConstants.V490_ILLEGAL_CAR_LICENSE_NUMBER_ADD_COMPLETE,
                            StatisticConstants.V490_ILLEGAL_CAR_LICENSE_NUMBER_UPDATE_COMPLETE};
                    break;
                case R.id.vio_add_car_04_enginenum:
                    labels = new String[]{StatisticConstants.V490_ILLEGAL_CAR_ENGINE_NUMBER_ADD,
                            StatisticConstants.V490_ILLEGAL_CAR_ENGINE_NUMBER_UPDATE,
                            StatisticConstants.V490_ILLEGAL_CAR_ENGINE_NUMBER_ADD_COMPLETE,
                            StatisticConstants.V490_ILLEGAL_CAR_ENGINE_NUMBER_UPDATE_COMPLETE};
                    break;
                case R.id.vio_add_car_05_framenum:
                    labels = new String[]{StatisticConstants.V490_ILLEGAL_CAR_FRAME_NUMBER_ADD,
                            StatisticConstants.V490_ILLEGAL_CAR_FRAME_NUMBER_UPDATE,
                            StatisticConstants.V490_ILLEGAL_CAR_FRAME_NUMBER_ADD_COMPLETE,
                            StatisticConstants.V490_ILLEGAL_CAR_FRAME_NUMBER_UPDATE_COMPLETE};
                    break;
                case R.id.vio_add_car_07_memo:
                    labels = new String[]{StatisticConstants.V490_ILLEGAL_CAR_REMARKS_ADD,
                            StatisticConstants.V490_ILLEGAL_CAR_REMARKS_UPDATE,
                            StatisticConstants.V490_ILLEGAL_CAR_REMARKS_ADD_COMPLETE,
                            StatisticConstants.V490_ILLEGAL_CAR_REMARKS_UPDATE_COMPLETE};
                    break;
                default:
                    // Any other view, including the username and password fields, is not counted.
                    return;
            }
            if (hasFocus) {
                countEvent(labels[0], labels[1]);
            } else if (((EditText) v).length() > 0) {
                // Leaving an empty field records nothing.
                countEvent(labels[2], labels[3]);
            }
        }
    }

    /**
     * 违章车辆添加的统计，添加与修改记不同的标签
     */
    private void countEvent(String addLabel, String updateLabel) {
        // Edit mode picks the update label; for example, countEvent(ADD, UPDATE) records UPDATE
        // when editing.
        StatisticConstants.addUMengCount(StatisticConstants.V490_ILLEGAL_CAR, mEditMode ? updateLabel : addLabel);
    }

    /**
     * 选择车辆类型：小型车或大型车
     */
    private void chooseBrandType() {
        new AlertDialog.Builder(this).setTitle("车辆类型")
                .setItems(new String[]{"小型车", "大型车"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is small car and 1 is big car, matching the item order above;
                        // only the label changes now, and nothing is sent until submit.
                        mCarEntity.setCarType(which == 1 ? VioCityAdapter.CAR_TYPE_BIG_CAR
                                : VioCityAdapter.CAR_TYPE_SMALL_CAR);
                        showBrandType();
                    }
                }).show();
    }

    /**
     * 车牌省份简称弹层
     */
    private void showProvinceWindow() {
        if (mProvinceWindow == null) {
            mProvinceWindow = new ProvinceShortNamePopupWindow(this);
            mProvinceWindow.setClickProvince(new ProvinceShortNamePopupWindow.ClickProvince() {
                @Override
                public void onClickProvince(int provinceId, String provinceName) {
                    // Only the short name is kept; it becomes the plate's first character at
                    // submit.
                    mBrandLetterTextView.setText(provinceName);
                    countEvent(StatisticConstants.V490_ILLEGAL_CAR_LICENSE_CITY_ADD_COMPLETE,
                            StatisticConstants.V490_ILLEGAL_CAR_LICENSE_CITY_UPDATE_COMPLETE);
                }
            });
        }
        mProvinceWindow.showAtWindowBottom(mBrandNumEditText);
    }

    /**
     * 品牌、车系、车型侧拉，第一次使用时加到窗口内容上
     */
    private void openCarDrawer() {
        if (mCarDrawer == null) {
            mCarDrawer = new ChooseBrandSeriesSpecDrawer(this);
            ((ViewGroup) findViewById(android.R.id.content)).addView(mCarDrawer,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Done once, right after the drawer is added over the full content view.
            mCarDrawer.initOverlay(this, mRootView);
            mCarDrawer.setSpecClickCallBack(new ChooseBrandSeriesSpecDrawer.SpecClickCallBack() {
                @Override
                public void onItemClick(int brandId, String brandName, int seriesId, String seriesName,
                        int specId, String specName) {
                    // The picks land on mCarEntity, which every submit clones, so they persist
                    // across failed or repeated submits.
                    mCarEntity.setBrandId(brandId);
                    mCarEntity.setBrandName(brandName);
                    mCarEntity.setSeriesId(seriesId);
                    mCarEntity.setSeriesName(seriesName);
                    mCarEntity.setSpecId(specId);
                    mCarEntity.setSpecName(specName);
                    // 本地库只存车型名称一项，显示和保存都用它
                    mCarEntity.setCarTypeName(seriesName + " " + specName);
                    mSeriesTextView.setText(mCarEntity.getCarTypeName());
                    countEvent(StatisticConstants.V490_ILLEGAL_CAR_SPEC_ADD_COMPLETE,
                            StatisticConstants.V490_ILLEGAL_CAR_SPEC_UPDATE_COMPLETE);
                }
            });
        }
        // Opens on every call, including the first.
        mCarDrawer.openDrawer();
    }

    /**
     * “是什么”：示例图片弹层，点击关闭
     */
    private void showSamplePic(int picRes, String desc) {
        final Dialog dialog = new Dialog(this, R.style.Dialog_NOT_Fullscreen);
        View layout = getLayoutInflater().inflate(R.layout.vio_sample_pic_dialog, null);
        ((ImageView) layout.findViewById(R.id.vio_dialog_waring_pic)).setImageResource(picRes);
        ((TextView) layout.findViewById(R.id.vio_dialog_waring_pic_desc)).setText(desc);
        // A tap on the layout closes it, and so does a tap outside.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 用户名、密码说明弹层，城市有注册地址时可去注册
     */
    private void showUserPwdDialog() {
        final Dialog dialog = new Dialog(this, R.style.Dialog_NOT_Fullscreen);
        View layout = getLayoutInflater().inflate(R.layout.vio_userpwd_dialog, null);
        View registLayout = layout.findViewById(R.id.vio_userpwd_dialog_to_regist_layout);
        // Without a registration URL the link row is hidden and the dialog only explains the
        // fields.
        if (TextUtils.isEmpty(mRegistUrl)) {
            registLayout.setVisibility(View.GONE);
        } else {
            registLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed first, so the dialog is already gone when the user returns from
                    // the browser page.
                    dialog.dismiss();
                    CommBrowserActivity.invoke(VioAddCarActivity.this, mRegistUrl);
                }
            });
        }
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled choice or a missing data intent changes nothing.
        if (requestCode == REQUEST_CHOOSE_CITY && resultCode == RESULT_OK && data != null) {
            // 选择城市页把结果放在 extras 顶层
            String cityIds = data.getStringExtra("cityIds");
            // Stored even when empty; checkInput then asks for a city.
            mCarEntity.setCityIds(cityIds);
            // Absent int extras default to 0, which means that number is not required.
            showCityNeeds(data.getStringExtra("cityNames"), data.getIntExtra("enginenumlen", 0),
                    data.getIntExtra("framenumlen", 0), data.getStringExtra("registUrl"),
                    data.getStringExtra("supportLetter"));
            if (!TextUtils.isEmpty(cityIds)) {
                countEvent(StatisticConstants.V490_ILLEGAL_CAR_QUERY_CITY_ADD_COMPLETE,
                        StatisticConstants.V490_ILLEGAL_CAR_QUERY_CITY_UPDATE_COMPLETE);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 检查所选城市要求的项，缺少或位数不足时提示该项并返回false
     */
    private boolean checkInput() {
        // Checks run in form order and only the first failure is shown; for example, a filled
        // plate with no city reports only the city.
        String tip = null;
        String brandNum = mBrandNumEditText.getText().toString().trim();
        String engine = mEngineEditText.getText().toString().trim();
        String frame = mFrameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(mBrandLetterTextView.getText())) {
            tip = "请选择车牌省份简称";
        } else if (TextUtils.isEmpty(brandNum)) {
            tip = "请输入车牌号码";
        } else if (TextUtils.isEmpty(mCarEntity.getCityIds())) {
            tip = "请选择查询城市";
        } else if (mEngineNumLen > 0 && TextUtils.isEmpty(engine)) {
            tip = "请输入发动机号";
        } else if (mEngineNumLen > 0 && engine.length() < mEngineNumLen) {
            // The length is only a minimum: with mEngineNumLen 6, "12345" fails while "1234567"
            // passes.
            tip = "发动机号需至少" + mEngineNumLen + "位";
        } else if (mFrameNumLen > 0 && TextUtils.isEmpty(frame)) {
            tip = "请输入车架号";
        } else if (mFrameNumLen > 0 && frame.length() < mFrameNumLen) {
            tip = "车架号需至少" + mFrameNumLen + "位";
        } else if (!TextUtils.isEmpty(mRegistUrl) && mUserNameEditText.getText().toString().trim().length() == 0) {
            tip = "请输入用户名";
        } else if (!TextUtils.isEmpty(mRegistUrl) && mPwdEditText.getText().length() == 0) {
            // The password is not trimmed, so spaces alone count as input.
            tip = "请输入密码";
        }
        if (tip != null) {
            AHToastUtil.makeText(this, 0, tip).show();
            return false;
        }
        return true;
    }

    /**
     * 提交车辆信息
     */
    private void submit() {
        // Taps are ignored while a request is out, and nothing is sent until every required field
        // passes.
        if (isPosting || !checkInput()) {
            return;
        }
        StatisticConstants.addUMengCount(StatisticConstants.V490_ILLEGAL_CAR,
                StatisticConstants.V490_ILLEGAL_CAR_QUERY_STAR);
        // The typed values below go onto the clone, not onto mCarEntity.
        VioCarEntity car = mCarEntity.clone();
        // Letter and trimmed number are joined and upper-cased; for example, "A" and "b123 " give
        // "AB123".
        car.setCarNum((mBrandLetterTextView.getText().toString()
                + mBrandNumEditText.getText().toString().trim()).toUpperCase());
        car.setEnginenumber(mEngineEditText.getText().toString().trim());
        car.setFramenumber(mFrameEditText.getText().toString().trim());
        car.setUsername(mUserNameEditText.getText().toString().trim());
        // Unlike the other fields, the password keeps its surrounding spaces.
        car.setUserpwd(mPwdEditText.getText().toString());
        car.setCarName(mMemoEditText.getText().toString().trim());
        car.setUserid(BaseServant.getUserId());
        addCar(car, false, null);
    }

    /**
     * 发起添加或修改请求，带验证码时 codeList 为各城市输入的验证码
     */
    private void addCar(VioCarEntity car, boolean isSubmitWithCode, VioCodeList codeList) {
        // Also sets isPosting, so a second submit is ignored until the answer arrives or the
        // dialog is dismissed.
        showProgressDialog("正在提交");
        // Each call makes a new servant; mAddServant always points at the latest request.
        mAddServant = new VioAddOrModifyCarServant();
        mAddServant.addCar(car, isSubmitWithCode, codeList, new ResponseListener<VioAddCarResult>() {
            @Override
            public void onReceiveData(VioAddCarResult data, EDataFrom dataFrom, Object tag) {
                cancelProgressDialog();
                // Only -50 and 0 are acted on; any other returncode that arrives here leaves the
                // form as it is.
                if (data.returncode == -50) {
                    // 服务端已建车，再次提交时更新这辆车
                    mCarEntity.setCarid(data.codeList.carid);
                    // The captcha resend uses data.carEntity, while mCarEntity keeps the server's
                    // carid so a later manual submit clones a car with that id.
                    processCode(data.carEntity, data.codeList);
                } else if (data.returncode == 0) {
                    onAddSuccess(data);
                }
            }

            @Override
            public void onFailure(AHError error, Object tag) {
                super.onFailure(error, tag);
                cancelProgressDialog();
                // 登录异常
                if (error.errorcode == 103) {
                    // Error 103 asks the user to sign in again instead of showing a toast.
                    UserHelper.showRelogin();
                } else {
                    AHToastUtil.makeText(VioAddCarActivity.this, 2, error.errorMsg).show();
                }
                Lg.e("VioAddCarActivity add car error :" + error.errorcode + ",msg:" + error.errorMsg);
            }
        });
    }

    /**
     * 每一个有图片的城市弹一个验证码窗口，全部输入后带验证码重新提交；任一窗口关闭则不提交
     */
    private void processCode(final VioCarEntity car, VioCodeList vioCodeList) {
        // With no codes at all it returns silently, with the progress dialog already closed.
        if (vioCodeList == null || vioCodeList.codeList == null || vioCodeList.codeList.isEmpty()) {
            return;
        }
        // The dialogs write each typed code into the entities of this list, and the same list is
        // then resent.
        mCodeList = vioCodeList;
        allCodeCount = 0;
        isCodeCanceled = false;
        for (VioCodeEntity codeEntity : vioCodeList.codeList) {
            // Entities without an image get no dialog and are sent without a code.
            if (TextUtils.isEmpty(codeEntity.getCodebase64())) {
                continue;
            }
            // Example: three entities, one without an image, give a count of 2; the resend waits
            // for both dialogs to finish with neither cancelled.
            allCodeCount++;
            VioInputCodeDialog inputCodeDialog = new VioInputCodeDialog(this, false);
            inputCodeDialog.initData(car.getCarNum(), car.getCarLogo(), codeEntity, new VioInputCodeDialog.ICodeInput() {
                @Override
                public void codeFinish(String codeValue, Object codeEntity) {
                    ((VioCodeEntity) codeEntity).setCode(codeValue);
                    allCodeCount--;
                    // Only the last dialog to close triggers the resend, and only if none in this
                    // round was cancelled.
                    if (allCodeCount == 0 && !isCodeCanceled) {
                        addCar(car, true, mCodeList);
                    }
                }

                @Override
                public void codeCancel() {
                    isCodeCanceled = true;
                    // A cancel still counts the dialog down, so the remaining finishes reach 0
                    // without resending.
                    allCodeCount--;
                }
            });
            inputCodeDialog.show();
        }
        // Every entity lacked an image, so no dialog opened and nothing is resent.
        if (allCodeCount == 0) {
            AHToastUtil.makeText(this, 0, "验证码获取失败，请重新提交").show();
        }
    }

    /**
     * 添加成功：车辆写入本地库，城市和违章按列表页的方式保存，再执行任务
     */
    private void onAddSuccess(VioAddCarResult result) {
        VioCarEntity car = result.carEntity;
        // 修改后服务端给了新的车辆id，先清理旧车的数据
        if (mEditMode && mOldCarId != 0 && mOldCarId != car.getCarid()) {
            // The old car's rows are removed before the new car is stored, so both do not remain.
            VioCarDb.getInstance().delCarAllData(mOldCarId);
        }
        VioCarDb.getInstance().delAdd(car, BaseServant.getUserId());
        // 更新城市清单
        List<VioCityGroupEntity> needClearViolation = VioCityDb.getInstance().update(result.cityGroupList);
        // 根据城市id清理违章
        ViolationDb.getInstance().delVios(needClearViolation);
        // 保存新的违章
        ViolationDb.getInstance().addOrUpdate(result.violationList);
        // Collected before the result is set, so the first setAddResult already carries these ids.
        dumpNewVioIDs(result.cityGroupList, result.violationList);

        // From here on, back and destroy treat the car as saved.
        mAddSucc = true;
        mNewCarId = car.getCarid();
        mPayUrl = result.payurl;
        isShowPayButton = result.isShowPayButton;
        // The result is set now, so leaving while tasks still run returns the stored car too.
        setAddResult();
        processTask(result.taskList);
    }

    /**
     * 任务处理，全部结束后返回
     */
    private void processTask(List<VioTaskEntity> taskList) {
        if (taskList != null && !taskList.isEmpty()) {
            ProxyExecutor pe = new ProxyExecutor(this);
            // Kept so cancelTask can stop this batch.
            mProxyExecutorList.add(pe);
            pe.setTask(taskList, new ProxyExecutor.ExecutorCallback() {
                @Override
                public void callback(VioTaskBackResult vioResult, boolean isSucc) {
                    // A failed task stores nothing but still leads to the finish check below.
                    if (isSucc) {
                        // 处理车辆
                        VioCarDb.getInstance().updateCarStatus(vioResult.carList);
                        // 更新城市清单
                        List<VioCityGroupEntity> needClearViolation = VioCityDb
                                .getInstance().update(vioResult.cityGrouplist);
                        // 根据城市id清理违章
                        ViolationDb.getInstance().delVios(needClearViolation);
                        // 保存新的违章
                        ViolationDb.getInstance().addOrUpdate(vioResult.violationList);
                        // Adds this task's new ids to those from the add, so the final result
                        // carries both.
                        dumpNewVioIDs(vioResult.cityGrouplist, vioResult.violationList);
                    }
                    // Finishes only when no executor task and no captcha dialog remain; both
                    // counts are read from the classes, not from this batch.
                    if (ProxyExecutor.getTaskCount() == 0 && VioInputCodeDialog.getCodeCount() == 0) {
                        finishWithResult();
                    }
                }
            });
        }
        // Tasks that started nothing leave both counts at zero.
        if (ProxyExecutor.getTaskCount() == 0 && VioInputCodeDialog.getCodeCount() == 0) {
            // With no tasks, or tasks that started nothing, the activity finishes right after the
            // add.
            finishWithResult();
        }
    }

    /*
     * 新违章id：违章图片用url，违章记录用记录id，与 VioQueryActivity 相同
     */
    private void dumpNewVioIDs(List<VioCityGroupEntity> newVioPicList, List<VioViolationEntity> newVioList) {
        if (newVioPicList != null && !newVioPicList.isEmpty()) {
            for (VioCityGroupEntity cityVio : newVioPicList) {
                // A city's picture url serves as the id of its picture entry.
                String vioPicUrl = cityVio.getViolationurl();
                if (!TextUtils.isEmpty(vioPicUrl)) {
                    mNewVioIds.add(vioPicUrl);
                }
            }
        }
        if (newVioList != null && !newVioList.isEmpty()) {
            for (VioViolationEntity entity : newVioList) {
                // The id is the text of an int, so "0" and "-1" are the values skipped; for
                // example, record 12 adds "12".
                String vid = String.valueOf(entity.getRecordid());
                if (!"".equals(vid) && !"0".equals(vid) && !"-1".equals(vid)) {
                    mNewVioIds.add(vid);
                }
            }
        }
    }

    private void setAddResult() {
        Intent intent = new Intent();
        intent.putExtra("addsucc", true);
        // The set is sent as a Serializable extra holding the ids gathered up to this call.
        intent.putExtra("newvioids", mNewVioIds);
        intent.putExtra("newcarid", mNewCarId);
        intent.putExtra("payurl", mPayUrl);
        intent.putExtra("isshowpaybutton", isShowPayButton);
        setResult(RESULT_OK, intent);
    }

    private void finishWithResult() {
        // Rebuilds the result so ids added by task callbacks since onAddSuccess are included.
        setAddResult();
        finish();
    }

    @Override
    public void onBackPressed() {
        // 车型侧拉打开时先关闭侧拉
        if (mCarDrawer != null && mCarDrawer.getVisibility() == View.VISIBLE) {
            mCarDrawer.closeDrawer();
        } else if (mAddSucc) {
            // 已保存的车辆照常返回，未完成的任务取消
            cancelTask();
            // The saved car is still reported, with the ids gathered so far.
            finishWithResult();
        } else {
            // Nothing was saved, so the caller gets RESULT_CANCELED with no data.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void showProgressDialog(final String tip) {
        if (customProgressDialog == null) {
            // A new dialog is built whenever the last one was dropped, so each showing carries the
            // current tip.
            customProgressDialog = AHToastUtil.makeTextForProgress(this, tip);
            // 提交中关闭进度框则取消请求
            customProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // isPosting is already false when cancelProgressDialog closes the dialog, so
                    // only a dismissal by the user cancels the request.
                    if (isPosting) {
                        if (mAddServant != null) {
                            mAddServant.cancel();
                        }
                        isPosting = false;
                    }
                }
            });
        }
        if (!customProgressDialog.isShowing())
            customProgressDialog.show();
        // Set after show, so the dismiss listener sees true only for dismissals from this point
        // on.
        isPosting = true;
    }

    private void cancelProgressDialog() {
        // Cleared before dismiss so the dismiss listener does not cancel a request that has just
        // answered.
        isPosting = false;
        if (customProgressDialog != null && customProgressDialog.isShowing()) {
            customProgressDialog.dismiss();
            // Dropped so the next showProgressDialog builds a fresh dialog.
            customProgressDialog = null;
        }
    }

    private void cancelTask() {
        for (ProxyExecutor p : mProxyExecutorList) {
            if (p != null) {
                p.cancelTask();
            }
        }
        // Cleared so the same executors are not cancelled again on a later back or destroy.
        mProxyExecutorList.clear();
    }

    public void onSkinChangedActivity() {
        changeBgColorAndDrawable();
    }

    @Override
    protected void onDestroy() {
        // A cancelled servant skips its listener, so an answer still in flight does not touch this
        // destroyed activity.
        if (mAddServant != null) {
            mAddServant.cancel();
        }
        cancelTask();
        cancelProgressDialog();
        if (mProvinceWindow != null) {
            // Closed here so the popup does not outlive the activity.
            mProvinceWindow.close();
        }
        super.onDestroy();
    }

    private void createPvParams() {
        this.mPvParams = new ViolationUmsParam();
        setPvLabel(StatisticConstants.OWNER_ILLEGAL_CAR_ADD_PAGE);
    }
}
