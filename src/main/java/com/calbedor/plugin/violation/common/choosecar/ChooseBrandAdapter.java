/*
 * Renders each brand row of a sectioned list, showing the brand icon and name and reusing row
 * views through a ViewHolder stored as the view tag. Text color and background are applied on
 * every bind, so a recycled row looks the same as a freshly inflated one.
 */
package com.calbedor.plugin.violation.common.choosecar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.commonlib.view.imageview.AHImageView;
import com.calbedor.mainlib.common.util.ResUtil;
import com.calbedor.mainlib.common.view.headerlistview.DefaultSectionSimpleSectionAdapter;
import com.calbedor.plugin.violation.R;
import com.calbedor.plugin.violation.common.bean.BrandEntity;

public class ChooseBrandAdapter extends DefaultSectionSimpleSectionAdapter {
    public ChooseBrandAdapter(Context context) {
        super(context);
        cxt = context;
        mTextColor06 = ResUtil.getColor(getContext(), "ahlib_textcolor06");
    }

    private Context cxt;
    private int mTextColor06;

    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        View retView = convertView;
        // Negative indexes return the incoming view untouched, which may be null.
        if (section < 0 || position < 0) {
            return retView;
        }
        // Items in this adapter must be BrandEntity objects; any other type fails this cast.
        final BrandEntity brandsEntity = (BrandEntity) getItem(section, position);

        ViewHolder holder;
        if (retView == null) {
            retView =
                    LayoutInflater.from(getContext()).inflate(R.layout.choose_brand_item, null);
            holder = new ViewHolder();
            holder.img = (AHImageView) retView.findViewById(R.id.choose_brand_item_img);
            holder.name = (TextView) retView.findViewById(R.id.choose_brand_item_name);

            retView.setTag(holder);
        }
        else {
            holder = ( ViewHolder ) retView.getTag();
        }
        // The placeholder is set before the URL on every bind, so a recycled row starts from it
        // instead of the previous brand's icon.
        holder.img.setImageDrawable(ResUtil.getDrawable(getContext(), "ahlib_logo_80_80"));
        holder.img.setImageUrl(brandsEntity.getIconUrl());
        holder.name.setText(brandsEntity.getName());
        holder.name.setTextColor(mTextColor06);
        retView.setBackgroundDrawable(cxt.getResources().getDrawable(
                R.drawable.bg_color_10_01_selector));
        return retView;
    }

    static class ViewHolder {
        AHImageView img;
        TextView name;
    }
}
