// Stand-in for the host library's sectioned adapter with the default section header
// (com.calbedor.mainlib.common.view.headerlistview.DefaultSectionSimpleSectionAdapter). Subclasses
// give the item rows; the header rows are SimpleSectionAdapter's default title rows.
package com.calbedor.mainlib.common.view.headerlistview;

import android.content.Context;

import com.calbedor.commonlib.view.headerlistview.SimpleSectionAdapter;

public abstract class DefaultSectionSimpleSectionAdapter<T> extends SimpleSectionAdapter<T> {

    private final Context context;

    public DefaultSectionSimpleSectionAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
