/*
 * Shows one picture, loaded from a URL passed in the fragment arguments, under a top bar with back
 * and refresh buttons, and swaps an error layout with the picture according to the load result.
 * newInstance stores the URL in the argument bundle and onCreate reads it back. onCreateView
 * inflates or reuses the root view through the UI injector. fillStaticUIData binds the views, and
 * onActivityCreated starts the first load. loadImg uses views found in fillStaticUIData, so those
 * views must be bound before it runs. Colors are looked up by resource name and applied again on
 * skin change.
 */
package com.calbedor.plugin.violation.fragment;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.ahcrashanalysis.tracer.VisitPathTracer;
import com.calbedor.commonlib.view.imageview.AHPictureView;
import com.calbedor.commonlib.view.imageview.ImageInfo;
import com.calbedor.commonlib.view.imageview.LoadCallback;
import com.calbedor.mainlib.common.util.ResUtil;
import com.calbedor.mainlib.common.view.AHErrorLayout;
import com.calbedor.mainlib.common.view.BaseFragment;
import com.calbedor.plugin.violation.R;
import com.calbedor.plugin.violation.common.constant.ViolationUmsParam;
import com.calbedor.plugin.violation.util.ViolationUIUtils;
import com.calbedor.uianalysis.AHUIInjector;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 违章详情图片页
 */
public class VioDetailPicFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Join point static parts for onCreate and onCreateView. They are built once in the static
     * initializer and used on every call to make a JoinPoint for the tracer and the UI injector.
     */
    private static JoinPoint.StaticPart onCreateStaticPart = null;
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;
    /**
     * Set in onAttach; used for every color lookup and by the back button to finish the host
     * activity.
     */
    private Activity mActivity;
    /**
     * Inflated once and kept for the fragment's lifetime, so later onCreateView calls return the
     * same view tree.
     */
    private View mRootView;
    private RelativeLayout mTopbarLayout;
    // 返回
    private TextView mBackTextView;
    // top标题
    private TextView mTitleTextView;
    // 右侧按钮
    private TextView mRightTextView;



    private LinearLayout rootLayout;
    private RelativeLayout picLayout;
    private TextView line1;
    private AHPictureView detailPicView;
    /**
     * Read from the arguments in onCreate; every loadImg sends this same URL to the picture view.
     */
    private String vioResultUrl;
    private AHErrorLayout errorLayout;
    public static final String PARAM_TAG_URL = "imgurl";

    static {
        // Runs when the class loads, so both static parts exist before any onCreate or
        // onCreateView call builds a JoinPoint.
        initStaticParts();
    }

    /**
     * 织入 onCreate / onCreateView 的切点信息
     */
    private static void initStaticParts() {
        Factory factory = new Factory("VioDetailPicFragment.java", VioDetailPicFragment.class);
        // Describes onCreate(Bundle savedInstanceState) returning void; onCreateViewStaticPart
        // below describes onCreateView with its three parameters.
        onCreateStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreate", "com.calbedor.plugin.violation.fragment.VioDetailPicFragment",
                "android.os.Bundle", "savedInstanceState", "", "void"), 61);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView",
                "com.calbedor.plugin.violation.fragment.VioDetailPicFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 75);
    }

    public static final VioDetailPicFragment newInstance(String vioResultUrl) {
        // A null or empty URL yields null instead of a fragment, so callers must check the result
        // before adding it.
        if (TextUtils.isEmpty(vioResultUrl)) {
            return null;
        }
        VioDetailPicFragment f = new VioDetailPicFragment();
        Bundle bdl = new Bundle(1);
        bdl.putString(PARAM_TAG_URL, vioResultUrl);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        JoinPoint point = Factory.makeJP(onCreateStaticPart, this, this, savedInstanceState);
        VisitPathTracer.aspectOf().onFragmentCreateBefore(point);
        super.onCreate(savedInstanceState);

        // Expects arguments set by newInstance; without them getArguments() returns null and this
        // line throws.
        vioResultUrl = getArguments().getString(PARAM_TAG_URL);
        createPvParams();
    }


    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);
    }

    /**
     * onCreateView 的实际内容，由 OnCreateViewClosure 调用
     */
    static final View createRootView(VioDetailPicFragment fragment, LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState, JoinPoint point) {
        fragment.openThread = false;
        // Inflates only the first time. A null root gives a view with no parent, and later calls
        // reuse this tree.
        if (fragment.mRootView == null) {
            fragment.mRootView = inflater.inflate(R.layout.vio_detail_pic, null);
        }
        // A reused view can still be attached to its previous container, and Android refuses to
        // add a view that already has a parent. Detaching it here lets the framework add it again.
        ViewGroup parent = (ViewGroup) fragment.mRootView.getParent();
        if (parent !=null) {
            parent.removeView(fragment.mRootView);
        }
        return fragment.mRootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        JoinPoint point = Factory.makeJP(onCreateViewStaticPart, this, this,
                new Object[]{inflater, container, savedInstanceState});
        AHUIInjector injector = AHUIInjector.aspectOf();
        // Holds the arguments in the same order as createRootView's parameters, followed by the
        // join point, for OnCreateViewClosure.
        Object[] state = {this, inflater, container, savedInstanceState, point};
        return injector.aroundAllFragmentCreateView(new OnCreateViewClosure(state)
                .linkClosureAndJoinPoint(69648));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the first load after super, once the views used by loadImg have been bound.
        loadImg();
    }

    @Override
    public void fillStaticUIData() {
        rootLayout = (LinearLayout)mRootView.findViewById(R.id.vio_detail_pic_root);

        mTopbarLayout = (RelativeLayout) mRootView.findViewById(R.id.vio_detail_pic_topbar_layout);
        mBackTextView = (TextView) mRootView.findViewById(R.id.common_top_nav_back);
        // Back and refresh both route to onClick, which tells them apart by view id.
        mBackTextView.setOnClickListener(this);
        ViolationUIUtils.changeBackIcon(getActivity(), mBackTextView);

        mTitleTextView = (TextView) mRootView.findViewById(R.id.common_top_nav_center_title);
        mTitleTextView.setText("违章详情");
        mRightTextView = (TextView) mRootView.findViewById(R.id.common_top_nav_right_txt);
        mRightTextView.setText("刷新");
        mRightTextView.setOnClickListener(this);
        picLayout = (RelativeLayout)mRootView.findViewById(R.id.vio_detail_pic_layout1);
        line1 = (TextView)mRootView.findViewById(R.id.vio_detail_pic_line1);

        detailPicView = (AHPictureView) mRootView.findViewById(R.id.vio_detail_pic_view);
        errorLayout = (AHErrorLayout) mRootView.findViewById(R.id.vio_detail_pic_errLayout);
        // Stays hidden until loadImg shows it.
        errorLayout.setVisibility(View.GONE);
        // Tapping the error layout retries the load with the same URL.
        errorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               loadImg();
            }
        });

        // Called only after every view it colors has been found, or the color setters would hit
        // null fields.
        changeBgColorAndDrawable();
        super.fillStaticUIData();
    }


    /**
     * 更换背景 drawable
     */
    private void changeBgColorAndDrawable() {
        // Colors are looked up by name through mActivity on each call, so calling this again after
        // a skin change repaints every view with the current skin.
        mRootView.setBackgroundColor(ResUtil.getColor(mActivity, "ahlib_bgcolor03"));
        mTopbarLayout.setBackgroundColor(ResUtil.getColor(mActivity, "ahlib_bgcolor01"));
        mBackTextView.setTextColor(ResUtil.getColor(mActivity, "ahlib_textcolor02"));
        mTitleTextView.setTextColor(ResUtil.getColor(mActivity, "ahlib_textcolor03"));
        rootLayout.setBackgroundColor(ResUtil.getColor(mActivity, "ahlib_bgcolor31"));
        picLayout.setBackgroundColor(ResUtil.getColor(mActivity, "ahlib_bgcolor29"));
        line1.setBackgroundColor(ResUtil.getColor(mActivity, "ahlib_bgcolor33"));

    }

    private void loadImg() {
        // Each load installs a new callback. Both branches set the error layout and the picture to
        // opposite visibilities, so after a result exactly one of them shows.
        detailPicView.setLoadCallback(new LoadCallback<ImageInfo, Animatable>() {
            @Override
            public void onFailure(Uri uri, View view, Throwable throwable) {
                // Failure shows error type 1 with a retry message; the tap listener set in
                // fillStaticUIData calls loadImg again.
                errorLayout.setErrorType(1);
                errorLayout.setVisibility(View.VISIBLE);
                detailPicView.setVisibility(View.GONE);
                errorLayout.setErrorMessage("图片加载失败\n点击重新加载");
            }

            @Override
            public void onSuccess(Uri uri, View view, ImageInfo imageInfo, Animatable animatable) {
                errorLayout.setVisibility(View.GONE);
                detailPicView.setVisibility(View.VISIBLE);
            }
        });
        // Before the request starts, the error layout is shown with type 4 and the picture view's
        // visibility is left unchanged. After a failure and then a retry, the picture stays GONE
        // until onSuccess makes it visible.
        errorLayout.setErrorType(4);
        errorLayout.setVisibility(View.VISIBLE);
        detailPicView.setPictureUrl(vioResultUrl);
    }


    /**
     * 换肤
     */
    @Override
    public void onSkinChangedFragment() {
        changeBgColorAndDrawable();
    }

    @Override
    public void onClick(View v) {
        // Back finishes the whole host activity. Refresh reloads the same URL through the same
        // path as the first load.
        switch (v.getId()) {
            case R.id.common_top_nav_back:
                mActivity.finish();
                break;
            case R.id.common_top_nav_right_txt:
                loadImg();
                break;

        }
    }


    /**
     * pvid ,tagid参数集合
     */
    private void createPvParams() {
        // Gives the base class's mPvParams a ViolationUmsParam and sets this page's label on it.
        mPvParams = new ViolationUmsParam();
        setPvLabel("owner_illegal_query_detail_page");
    }


}
