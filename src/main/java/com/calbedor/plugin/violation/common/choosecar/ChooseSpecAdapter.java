/*
 * Renders each spec row of a sectioned list as a single name label, reusing row views through a
 * ViewHolder kept in the view tag and reapplying text color and background on every bind so reused
 * and new rows match.
 */
package com.calbedor.plugin.violation.common.choosecar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.mainlib.common.util.ResUtil;
import com.calbedor.mainlib.common.view.headerlistview.DefaultSectionSimpleSectionAdapter;
import com.calbedor.plugin.violation.R;
import com.calbedor.plugin.violation.common.bean.SpecEntity;

public class ChooseSpecAdapter extends DefaultSectionSimpleSectionAdapter {
    public ChooseSpecAdapter(Context context) {
        super(context);
        cxt = context;
        mTextColor06 = ResUtil.getColor(getContext(), "ahlib_textcolor06");
    }

    private Context cxt;
    private int mTextColor06;

    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        View retView = convertView;
        // A negative section or position hands back convertView unchanged, which can be null.
        if (section < 0 || position < 0) {
            return retView;
        }
        // Items must be SpecEntity objects; any other type throws on this cast.
        final SpecEntity specEntity = (SpecEntity) getItem(section, position);

        ViewHolder holder;
        if (retView == null) {
            retView =
                    LayoutInflater.from(getContext()).inflate(R.layout.choose_spec_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) retView.findViewById(R.id.choose_spec_item_name);

            retView.setTag(holder);
        }
        else {
            // A recycled view already carries the holder set when it was inflated.
            holder = ( ViewHolder ) retView.getTag();
        }
        holder.name.setText(specEntity.getName());
        holder.name.setTextColor(mTextColor06);
        retView.setBackgroundDrawable(cxt.getResources().getDrawable(
                R.drawable.bg_color_10_01_selector));
        return retView;
    }

    static class ViewHolder {
        TextView name;
    }
}
