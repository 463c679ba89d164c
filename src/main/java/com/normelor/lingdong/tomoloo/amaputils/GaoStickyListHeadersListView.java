/*
 * ListView with a pull-down refresh row, a tap-to-load-more footer and sticky group headers. The
 * constructor adds a zero-height header row and a footer row. onTouchEvent grows the header with
 * the finger; if the finger is released past pullHeight, it sets refreshing and calls onRefresh,
 * and the row stays open until stopRefresh. A footer tap sets loading and calls onLoadMore, and
 * the footer shows the loading text until stopLoadMore. setAdapter wraps a
 * GaoStickyListHeadersAdapter in HeadersAdapter, which interleaves header rows with items, and
 * dispatchDraw then paints the current group's header over the top of the list.
 */
package com.normelor.lingdong.tomoloo.amaputils;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.normelor.lingdong.tomoloo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组列表：适配器给出的日期头放在每组之前，当前组的头固定在顶部；下拉刷新，点底部加载更多
 */
public class GaoStickyListHeadersListView extends ListView {

    /**
     * Each callback fires once per gesture or tap. The list stays busy until the matching stop
     * method is called.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Text rows inside the header and footer frames; their height decides how much of each frame
     * shows.
     */
    private final TextView refreshView, loadMoreView;
    /**
     * Pull threshold and the height of an open row: 60 dp in pixels, e.g. 90 px at density 1.5.
     */
    private final int pullHeight;
    private IXListViewListener listener;
    /**
     * refreshing and loading block a second onRefresh or onLoadMore until stopRefresh or
     * stopLoadMore clears them.
     */
    private boolean pullRefreshEnable, refreshing, loading;
    private String refreshTime;
    /**
     * Raw screen Y of the last ACTION_DOWN, from which the pull distance is measured.
     */
    private float downY;
    private HeadersAdapter headers;
    /**
     * Reused as convertView on every draw, so the adapter can rebind it instead of inflating each
     * frame.
     */
    private View stickyHeader;

    public GaoStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullHeight = (int) (60 * getResources().getDisplayMetrics().density);
        refreshView = newRow(context, true);
        // The refresh row starts collapsed; it shows only while pulling or refreshing.
        setRowHeight(refreshView, 0);
        loadMoreView = newRow(context, false);
        loadMoreView.setText(R.string.list_load_more);
        loadMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a running load are ignored, and without a listener a tap does
                // nothing.
                if (!loading && listener != null) {
                    loading = true;
                    loadMoreView.setText(R.string.list_loading);
                    listener.onLoadMore();
                }
            }
        });
        // The footer starts hidden; setPullLoadEnable(true) opens it.
        setPullLoadEnable(false);
    }

    /** 列表头或尾：外层随内容高度变化，内容高度为 0 时不占位置 */
    private TextView newRow(Context context, boolean header) {
        FrameLayout frame = new FrameLayout(context);
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        // The frame, not the text row, is the list header or footer. The row wraps content inside
        // the frame, so setting the row's height to 0 collapses the whole frame.
        frame.addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (header) {
            // isSelectable false keeps the frame from acting as a list item; the row's own click
            // listener still gets taps.
            addHeaderView(frame, null, false);
        } else {
            addFooterView(frame, null, false);
        }
        return row;
    }

    private static void setRowHeight(View row, int height) {
        // The row's layout params are set by frame.addView in newRow, so they exist here; the
        // height is changed in place and then a layout pass is requested.
        row.getLayoutParams().height = height;
        row.requestLayout();
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setMyScrollListener(OnScrollListener scrollListener) {
        setOnScrollListener(scrollListener);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        // Hiding means height 0, not GONE, so the footer frame stays in the list.
        setRowHeight(loadMoreView, enable ? pullHeight : 0);
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
    }

    public void stopRefresh() {
        // Until this runs, refreshing stays true and pull gestures are ignored.
        refreshing = false;
        setRowHeight(refreshView, 0);
    }

    public void stopLoadMore() {
        loading = false;
        // Only the text is reset; the footer's height is untouched.
        loadMoreView.setText(R.string.list_load_more);
    }

    private void showPull(int textId) {
        String text = getContext().getString(textId);
        // A second line with the last refresh time is added only after setRefreshTime has been
        // given a value.
        refreshView.setText(refreshTime == null ? text : text + "\n" + getContext().getString(R.string.list_refresh_time, refreshTime));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing, pull tracking is skipped, so the row stays at pullHeight.
        if (pullRefreshEnable && !refreshing) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downY = ev.getRawY();
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE && getFirstVisiblePosition() == 0) {
                // Row height is half the finger travel, clamped at 0 for upward moves. For
                // example, with pullHeight 90, a 200 px drag gives 100 and switches the text to
                // release-to-refresh. Tracking runs only while position 0 (the refresh row) is
                // visible.
                int height = (int) Math.max(0, (ev.getRawY() - downY) / 2);
                showPull(height > pullHeight ? R.string.list_release_refresh : R.string.list_pull_refresh);
                setRowHeight(refreshView, height);
            } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                // The decision uses the last height set during a MOVE, so a release at or below
                // pullHeight just collapses the row.
                if (refreshView.getLayoutParams().height > pullHeight && listener != null) {
                    refreshing = true;
                    showPull(R.string.list_refreshing);
                    // The row is held at the threshold height while the refresh runs.
                    setRowHeight(refreshView, pullHeight);
                    listener.onRefresh();
                } else {
                    setRowHeight(refreshView, 0);
                }
            }
        }
        // The event always goes on to ListView, so scrolling and item clicks keep working during a
        // pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (headers != null) {
            // The old wrapper is detached from its inner adapter so it stops rebuilding for a list
            // it no longer shows.
            headers.inner.unregisterDataSetObserver(headers.observer);
            headers = null;
        }
        // Any other adapter is passed through unchanged and gets no sticky headers.
        if (adapter instanceof GaoStickyListHeadersAdapter) {
            headers = new HeadersAdapter((GaoStickyListHeadersAdapter) adapter);
            adapter = headers;
        }
        super.setAdapter(adapter);
    }

    /** 把当前最上面一组的头画在顶部，下一组的头到达时把它推上去 */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The first visible position minus the refresh header gives an index into rows. It is
        // negative while the refresh row is on screen, and then no sticky header is drawn.
        int row = getFirstVisiblePosition() - getHeaderViewsCount();
        if (headers == null || row < 0 || row >= headers.rows.size()) {
            return;
        }
        // item() maps a header row to the first item of its group, so the same group header is
        // drawn whether the top row is a header or an item.
        stickyHeader = headers.inner.getHeaderView(headers.item(row), stickyHeader, this);
        // Width is fixed to the list and height is whatever the header asks for, because this view
        // has no parent to lay it out.
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = stickyHeader.getMeasuredHeight();
        stickyHeader.layout(0, 0, getWidth(), height);
        int top = 0;
        // If the next row is the next group's header, the sticky header slides up with it. Child 1
        // is the row just below the first visible one; e.g. with a header height of 40 and that
        // row's top at 25, the header is drawn at -15. The shift is never positive.
        if (row + 1 < headers.rows.size() && headers.rows.get(row + 1) < 0 && getChildCount() > 1) {
            top = Math.min(0, getChildAt(1).getTop() - height);
        }
        // Save and restore keep the translation from affecting any drawing after this.
        canvas.save();
        canvas.translate(0, top);
        stickyHeader.draw(canvas);
        canvas.restore();
    }

    /** 每组第一条之前插入该组的头：rows 中 i 为第 i 条记录，-1-i 为第 i 条记录所在组的头 */
    private static class HeadersAdapter extends BaseAdapter {
        final GaoStickyListHeadersAdapter inner;
        /**
         * Layout of the wrapped list, rebuilt on every inner change. For example, header ids A, A,
         * B give [-1, 0, 1, -3, 2].
         */
        final List<Integer> rows = new ArrayList<>();
        /**
         * Registered on the inner adapter, so rows is rebuilt before the list hears of any change.
         */
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                build();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                build();
                notifyDataSetInvalidated();
            }
        };

        HeadersAdapter(GaoStickyListHeadersAdapter inner) {
            this.inner = inner;
            // rows is built before registering, so it is ready when the first notice arrives.
            build();
            inner.registerDataSetObserver(observer);
        }

        void build() {
            rows.clear();
            for (int i = 0; i < inner.getCount(); i++) {
                // Compared with equals, so getHeaderId must not return null. A header goes before
                // item 0 and before every item whose id differs from the item before it.
                if (i == 0 || !inner.getHeaderId(i).equals(inner.getHeaderId(i - 1))) {
                    rows.add(-1 - i);
                }
                rows.add(i);
            }
        }

        int item(int row) {
            // Header rows decode -1-i back to item i; item rows are used as they are.
            int r = rows.get(row);
            return r >= 0 ? r : -1 - r;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(item(position));
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions in the wrapped list, so they change whenever rows is rebuilt.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // One extra view type, numbered inner.getViewTypeCount(), is used for headers, so
            // header and item views are never recycled into each other.
            return inner.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int r = rows.get(position);
            return r >= 0 ? inner.getItemViewType(r) : inner.getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header rows are disabled, so the list must check each position.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int r = rows.get(position);
            // Header rows can't be clicked; item rows follow the inner adapter.
            return r >= 0 && inner.isEnabled(r);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int r = rows.get(position);
            // convertView is recycled from the same view type, so it matches what each inner
            // method expects.
            return r >= 0 ? inner.getView(r, convertView, parent) : inner.getHeaderView(-1 - r, convertView, parent);
        }
    }
}
