// Stand-in for the host library's pull-to-refresh base (com.calbedor.commonlib.view.refreshableview.RefreshableView).
// Only its listener type is used.
package com.calbedor.commonlib.view.refreshableview;

public class RefreshableView {

    public interface OnRefreshListener {
        /** The list was pulled down and released past the threshold. */
        void onRefresh();

        /** The list was scrolled to its end while load-more is enabled. */
        void onLoadMore();
    }
}
