package com.normelor.lingdong.tomoloo.amaputils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 带分组头部的列表适配器
 */
public interface  GaoStickyListHeadersAdapter extends ListAdapter {

    /**
     * 得到传入的view作为header
     *
     * @param position
     * @param convertView
     * @param parent
     * @return 供Header使用的View
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * 得到Header 的ID, Header为相同ID的体现分组关系
     *
     * @param position
     * @return Header的ID
     */
    String getHeaderId(int position);

}
