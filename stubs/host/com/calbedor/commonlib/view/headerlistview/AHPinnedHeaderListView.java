// Stand-in for the host library's sectioned list view
// (com.calbedor.commonlib.view.headerlistview.AHPinnedHeaderListView). Headers are not pinned
// here; the list only carries the sectioned click listener.
package com.calbedor.commonlib.view.headerlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AHPinnedHeaderListView extends ListView {

    public AHPinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The sectioned adapter behind a list, unwrapping the header/footer adapter; null if none. */
    static SimpleSectionAdapter<?> sectionAdapter(ListAdapter adapter) {
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SimpleSectionAdapter ? (SimpleSectionAdapter<?>) adapter : null;
    }

    /**
     * Set with ListView.setOnItemClickListener. A click on a flat row of a SimpleSectionAdapter is
     * passed on as onSectionClick for a header row or onItemClick(section, position) for an item.
     */
    public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
            int position = rawPosition;
            SimpleSectionAdapter<?> adapter = null;
            if (adapterView instanceof ListView) {
                ListView lv = (ListView) adapterView;
                position -= lv.getHeaderViewsCount();
                adapter = sectionAdapter(lv.getAdapter());
            }
            if (adapter == null || position < 0 || position >= adapter.getCount()) {
                return;
            }
            int section = adapter.getSectionForPosition(position);
            int inSection = adapter.getPositionInSectionForPosition(position);
            if (inSection < 0) {
                onSectionClick(adapterView, view, section, id);
            } else {
                onItemClick(adapterView, view, section, inSection, id);
            }
        }

        public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

        public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
        }
    }
}
