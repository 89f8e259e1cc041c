/*
 * Backs an image carousel on a ViewPager. Each page inflates item_viewpager and loads its picture
 * URL through GlideUtils. The adapter registers itself as the pager's page-change listener so it
 * can track the selected page. A tap on any image reports that tracked index, not the page's own
 * position, to the ItemClickListener.
 */
package com.vellalin.recycle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.vellalin.recycle.R;
import com.vellalin.recycle.bean.BannerBean;
import com.vellalin.recycle.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends androidx.viewpager.widget.PagerAdapter implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Starts empty so getCount returns 0 until setList supplies data. A null passed to setList
     * would make getCount throw.
     */
    private List<BannerBean.DataBean> list = new ArrayList<>();
    private Context mContext;
    /**
     * Updated only by onPageSelected; starts at 0, so a tap before any page change reports index
     * 0.
     */
    private int currentPosition = 0;
    private ItemClickListener itemClickListener;

    public BannerAdapter(Context context, ViewPager viewPager) {
        this.mContext = context;

        // Clearing first removes every listener previously added to this pager, including ones
        // registered elsewhere, before this adapter adds itself.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(this);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // Inflated with no parent and then added to the container by hand. The returned view is
        // the key object that isViewFromObject compares and destroyItem removes.
        View viewPagerItem = LayoutInflater.from(mContext).inflate(R.layout.item_viewpager, null);
        ImageView imageView = viewPagerItem.findViewById(R.id.iv_icon);
        BannerBean.DataBean dataBean = list.get(position);
        GlideUtils.load(mContext, dataBean.getPictureUrl(), imageView);
        // All pages share the adapter as their click listener, so onClick has no per-page position
        // and relies on currentPosition instead.
        imageView.setOnClickListener(this);
        container.addView(viewPagerItem);
        return viewPagerItem;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(currentPosition);
        }
    }

    /**
     * Replaces the list reference rather than copying it, so later changes to the caller's list
     * show up after the next notify.
     */
    public void setList(List<BannerBean.DataBean> datas) {
        this.list = datas;
        notifyDataSetChanged();
    }

    public interface ItemClickListener {
        void onItemClick(int currentPosition);
    }
}
