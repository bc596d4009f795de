package com.ixlalia.tablayout.transformer;

/**
 * Lets a tab strip scale its tabs as the pager is dragged between pages.
 */
public interface ITabScaleTransformer {
    /**
     * 页面滑动中
     *
     * @param position             当前页面，及你点击滑动的页面
     * @param positionOffset       当前页面偏移的百分比
     * @param positionOffsetPixels 当前页面偏移的像素位置
     */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /**
     * 设置TabView的宽度
     *
     * @param position    当前Tab的位置
     * @param normalWidth Tab的正常宽度
     */
    void setNormalWidth(int position, int normalWidth, boolean tabTextWidth);
}
