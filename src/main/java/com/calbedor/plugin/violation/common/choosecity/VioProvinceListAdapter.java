/*
 * Renders provinces grouped into sections with pinned headers, marking the one whose id equals
 * selectedProvinceId with a visible side marker and darker text. SimpleSectionAdapter supplies the
 * items and section titles through getItem(section, position) and getSection; this class only
 * styles the rows and headers it inflates and keeps the selected id between binds.
 */
package com.calbedor.plugin.violation.common.choosecity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.commonlib.view.headerlistview.SimpleSectionAdapter;
import com.calbedor.mainlib.common.util.ResUtil;
import com.calbedor.plugin.violation.R;
import com.calbedor.plugin.violation.common.bean.VioProvinceEntity;

public class VioProvinceListAdapter extends SimpleSectionAdapter<VioProvinceEntity> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * -1 stands for no selection, so no row is highlighted unless a province has id -1.
     */
    private int selectedProvinceId = -1;

    private int txtColor02;
    private int txtColor04;
    private int bgColor12;
    private int bgColor28;
    private int bgColor01;

    public VioProvinceListAdapter(Context cxt) {
        super(cxt);
        mContext = cxt;
        txtColor02 = ResUtil.getColor(mContext, "ahlib_textcolor02");
        txtColor04 = ResUtil.getColor(mContext, "ahlib_textcolor04");
        bgColor12 = ResUtil.getColor(mContext, "ahlib_bgcolor12");
        bgColor28 = ResUtil.getColor(mContext, "ahlib_bgcolor28");
        bgColor01 = ResUtil.getColor(mContext, "ahlib_bgcolor01");
        mInflater = (LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Does not refresh the list; the highlight moves on the next bind.
     */
    public void setSelectedProvinceId(int id) {
        selectedProvinceId = id;
    }

    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            holder = new ItemViewHolder();
            convertView = mInflater.inflate(R.layout.vio_choose_province_row, null);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.vio_choose_province_layout);
            holder.sign = convertView.findViewById(R.id.vio_choose_province_sign);
            holder.name = (TextView) convertView.findViewById(R.id.vio_choose_province_name);
            convertView.setTag(holder);
        }else{
            holder = (ItemViewHolder) convertView.getTag();
        }

        VioProvinceEntity provinceEntity = (VioProvinceEntity) getItem(section, position);

        // A null item leaves the recycled row showing whatever it last held.
        if (provinceEntity != null) {
            // Background colours are reset on every bind because rows are reused across provinces.
            holder.itemLayout.setBackgroundColor(bgColor01);
            holder.sign.setBackgroundColor(bgColor12);
            holder.name.setText(provinceEntity.getName());
            // Only the marker's visibility and the text colour differ between the selected row and
            // the others; INVISIBLE keeps the marker's space, so names stay aligned.
            if (selectedProvinceId == provinceEntity.getProvinceid()) {
                holder.sign.setVisibility(View.VISIBLE);
                holder.name.setTextColor(txtColor02);
            } else {
                holder.sign.setVisibility(View.INVISIBLE);
                holder.name.setTextColor(txtColor04);
            }
        }
        return convertView;
    }

    public View getSectionView(int section, View convertView, ViewGroup parent) {
        TitleViewHolder holder;
        if (convertView == null) {
            holder = new TitleViewHolder();
            convertView = mInflater.inflate(R.layout.common_pinned_header, null);
            // The inflated header root is itself the LinearLayout.
            holder.labelLayout = (LinearLayout) convertView;
            holder.labelView = (TextView) convertView.findViewById(R.id.common_pinned_header_title);
            convertView.setTag(holder);
        }else{
            holder = (TitleViewHolder) convertView.getTag();
        }
        // Header state is applied again on each bind because header views are reused across
        // sections.
        holder.labelLayout.setEnabled(false);
        holder.labelLayout.setVisibility(View.VISIBLE);
        holder.labelLayout.setBackgroundColor(bgColor28);
        holder.labelView.setEnabled(false);
        holder.labelView.setText(getSection(section));
        return convertView;
    }

    /**
     * Caches row children so reused views skip findViewById.
     */
    static class ItemViewHolder {
        LinearLayout itemLayout;
        View sign;
        TextView name;
    }

    static class TitleViewHolder {
        LinearLayout labelLayout;
        TextView labelView;
    }
}
