/*
 * Bottom popup keypad for picking a licence-plate province short name. The constructor inflates a
 * layout of four rows of wrapped buttons and labels them from two parallel arrays, provinceTitle
 * and provinceId. Each button's position sets its text and an id offset from PROVINCE_BTN. A click
 * maps the button id back to an array index, passes that id and name to the registered
 * ClickProvince, and dismisses the popup; getShortNameByProvinceId does the same index lookup
 * starting from an id.
 */
package com.calbedor.plugin.violation.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.calbedor.plugin.violation.R;

import java.util.Arrays;
import java.util.List;

/**
 * Description: 车牌号输入车牌简称弹层
 */
public class ProvinceShortNamePopupWindow extends PopupWindow implements View.OnClickListener {

    private Activity mActivity;
    private ClickProvince clickProvince;
    /**
     * Button ids are PROVINCE_BTN plus the button's position, so the 31 labelled buttons get 10000
     * to 10030, and onClick recovers the index by subtraction.
     */
    private final int PROVINCE_BTN = 10000;//车牌简称按钮id起始值
    private final String[] provinceTitle = {"京","沪", "浙", "苏", "粤", "鲁", "晋", "冀", "豫", "川", "渝",
            "辽", "吉", "黑", "皖", "鄂", "湘", "赣", "闽", "陕", "甘","宁", "蒙",
            "津", "贵", "云", "桂", "琼", "青", "新", "藏"};
    /**
     * Parallel to provinceTitle: both hold 31 entries and the same index pairs a name with its id,
     * so reordering one array means reordering the other.
     */
    private final Integer[] provinceId = {110000, 310000, 330000, 320000, 440000, 370000, 140000, 130000,
            410000, 510000, 500000, 210000, 220000, 230000, 340000, 420000, 430000,
            360000, 350000, 610000, 620000, 640000, 150000, 120000, 520000, 530000,
            450000, 460000, 630000, 650000, 540000};
    /**
     * Receives the id and short name of the button pressed; it is registered through
     * setClickProvince.
     */
    public interface ClickProvince{
        void onClickProvince(int provinceId, String provinceName);
    }
    public ProvinceShortNamePopupWindow(Activity context) {
        super();

        mActivity = context;
        int bgColor = Color.parseColor("#D8DBE0");
        View view = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_window_province_choice, null);
        LinearLayout layout = (LinearLayout)view.findViewById(R.id.provice_window);

        layout.setBackgroundColor(bgColor);

        int p_index = 0;
        // Only the first four children of provice_window are read as rows, and each row's child
        // must be a LinearLayout whose first child is a Button.
        for(int i=0; i<4; i++){
            LinearLayout lay = (LinearLayout) layout.getChildAt(i);
            for(int j=0; j<lay.getChildCount(); j++){
                LinearLayout btnLayout = (LinearLayout)lay.getChildAt(j);
                Button btn = (Button)btnLayout.getChildAt(0);
                // Buttons past the 31st keep their inflated state, with no text, id or listener,
                // but p_index still advances for them.
                if(p_index < provinceTitle.length) {
                    btn.setText(provinceTitle[p_index]);
                    btn.setTextSize(16);
                    btn.setId(p_index + PROVINCE_BTN);
                    btn.setOnClickListener(this);
                    btn.setTextColor(mActivity.getResources().getColorStateList(R.color.btn_province_text));
                    btn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.btn_province_selector));
                }
                p_index ++ ;
            }
        }

        setContentView(view);
        // 设置弹出窗体的宽和高,宽度占满屏幕
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        setFocusable(true);

        // 设置弹出窗体的动画
        setAnimationStyle(R.style.AntiPopupAnimation);
        // 设置弹出窗体的背景
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

    }

    public void setClickProvince(ClickProvince clickProvince) {
        this.clickProvince = clickProvince;
    }

    /**
     * 根据省份id 获取对应省份简称
     */
    public String getShortNameByProvinceId(Integer pId) {
        // provinceId is an Integer[], so asList gives a List<Integer>; an int[] would instead
        // become a one-element list.
        List<Integer> proIdList = Arrays.asList(provinceId);
        // indexOf compares with equals, so an id not in the array, or null, gives -1 and an empty
        // string; for example 310000 is at index 1 and returns "沪".
        int index = proIdList.indexOf(pId);
        return -1 != index ? provinceTitle[index] : "";
    }

    /**
     * 展示popupwindow
     */
    public void showAtWindowBottom(View fucusView) {
        ((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(fucusView
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // The keyboard is hidden first so it does not cover the popup, and the guard stops a
        // second call from showing it again while it is open. The popup anchors to the activity's
        // decor view, so the passed view only supplies the window token.
        if (!isShowing()) {
            showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * 关闭PopupWindow
     */
    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }
    public void onClick(View view) {
        int vid = view.getId();
        // Only ids from PROVINCE_BTN to PROVINCE_BTN+49 are handled, and because assigned ids stop
        // at 10030 every accepted index falls inside both arrays. For example, id 10001 gives
        // index 1 and reports 310000 with "沪".
        if(vid >= PROVINCE_BTN && vid < PROVINCE_BTN+50){
            if(null != clickProvince) {
                int index = vid-PROVINCE_BTN;
                clickProvince.onClickProvince(provinceId[index], provinceTitle[index]);
            }
            // The popup closes after any province press, even when no listener is set.
            close();
        }
    }
}
