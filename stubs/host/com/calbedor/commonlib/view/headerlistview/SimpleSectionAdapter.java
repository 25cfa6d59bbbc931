// Stand-in for the host library's sectioned adapter
// (com.calbedor.commonlib.view.headerlistview.SimpleSectionAdapter). The map given to setData is
// read in its own iteration order; each section becomes a header row followed by its items
// (an empty or null list gives a header row only).
package com.calbedor.commonlib.view.headerlistview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbedor.commonlib.tools.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class SimpleSectionAdapter<T> extends BaseAdapter {

    private static final int TYPE_SECTION = 0;
    private static final int TYPE_ITEM = 1;

    private final Context context;
    private final List<String> sectionTitles = new ArrayList<String>();
    private final List<List<T>> sectionItems = new ArrayList<List<T>>();

    public SimpleSectionAdapter(Context context) {
        this.context = context;
    }

    public void setData(Map<String, List<T>> data) {
        sectionTitles.clear();
        sectionItems.clear();
        if (data != null) {
            for (Map.Entry<String, List<T>> e : data.entrySet()) {
                sectionTitles.add(e.getKey());
                List<T> items = e.getValue();
                sectionItems.add(items == null ? Collections.<T>emptyList() : items);
            }
        }
        notifyDataSetChanged();
    }

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    /** The header row of a section; by default a TextView with the section title. */
    public View getSectionView(int section, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : null;
        if (tv == null) {
            tv = new TextView(context);
            int pad = ScreenUtils.dpToPxInt(context, 6);
            tv.setPadding(pad * 2, pad, pad * 2, pad);
            tv.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
            tv.setTextColor(Color.DKGRAY);
        }
        tv.setText(getSection(section));
        return tv;
    }

    public String getSection(int section) {
        return sectionTitles.get(section);
    }

    public int getSectionCount() {
        return sectionTitles.size();
    }

    public Object getItem(int section, int position) {
        return sectionItems.get(section).get(position);
    }

    /** Section of a flat row, or -1 when the row is out of range. */
    public int getSectionForPosition(int flatPosition) {
        int start = 0;
        for (int s = 0; s < sectionItems.size(); s++) {
            int end = start + 1 + sectionItems.get(s).size();
            if (flatPosition >= start && flatPosition < end) {
                return s;
            }
            start = end;
        }
        return -1;
    }

    /** Position inside its section of a flat row; -1 for a section header row. */
    public int getPositionInSectionForPosition(int flatPosition) {
        int s = getSectionForPosition(flatPosition);
        return s < 0 ? -1 : flatPosition - getPositionForSection(s) - 1;
    }

    /** Flat row of a section's header. */
    public int getPositionForSection(int section) {
        int pos = 0;
        for (int s = 0; s < section && s < sectionItems.size(); s++) {
            pos += 1 + sectionItems.get(s).size();
        }
        return pos;
    }

    @Override
    public int getCount() {
        return getPositionForSection(sectionItems.size());
    }

    @Override
    public Object getItem(int flatPosition) {
        int s = getSectionForPosition(flatPosition);
        int p = getPositionInSectionForPosition(flatPosition);
        return p < 0 ? getSection(s) : getItem(s, p);
    }

    @Override
    public long getItemId(int flatPosition) {
        return flatPosition;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int flatPosition) {
        return getPositionInSectionForPosition(flatPosition) < 0 ? TYPE_SECTION : TYPE_ITEM;
    }

    @Override
    public View getView(int flatPosition, View convertView, ViewGroup parent) {
        int s = getSectionForPosition(flatPosition);
        int p = getPositionInSectionForPosition(flatPosition);
        if (p < 0) {
            return getSectionView(s, convertView, parent);
        }
        return getItemView(s, p, convertView, parent);
    }
}
