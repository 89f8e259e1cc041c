// Stand-in for com.youth.banner.Banner 1.4: a pager of images shown through an ImageLoader, auto-playing, with an indicator.
package com.youth.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private static final int DELAY = 2000;
    private final ViewPager pager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            int next = (pager.getCurrentItem() + 1) % count();
            // Going back to the first page jumps without animation; the library pads its pages
            // with copies at both ends so the loop keeps scrolling forward.
            pager.setCurrentItem(next, next != 0);
            play(true);
        }
    };
    private ImageLoader imageLoader;
    private List<?> images = new ArrayList<>();
    private int bannerStyle = 1; // 1: dots, 2: "n/total"

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        invalidate();
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images = images;
        return this;
    }

    /** Builds one page per image and starts paging every two seconds. */
    public Banner start() {
        final List<ImageView> pages = new ArrayList<>();
        for (Object path : images) {
            ImageView view = imageLoader.createImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLoader.displayImage(getContext(), path, view);
            pages.add(view);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        invalidate();
        play(true);
        return this;
    }

    private int count() {
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    private void play(boolean on) {
        handler.removeCallbacks(autoPlay);
        if (on && count() > 1) handler.postDelayed(autoPlay, DELAY);
    }

    // Paging pauses while a finger is down and while the banner is off screen.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) play(false);
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) play(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        play(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        play(false);
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = count();
        if (count < 2) return;
        int current = pager.getCurrentItem();
        float dp = getResources().getDisplayMetrics().density;
        // Any style other than 1 or 2 draws no indicator here, while the library's styles 3 to 5
        // show a title beside an indicator.
        if (bannerStyle == 1) {
            float gap = 12 * dp, x = (getWidth() - (count - 1) * gap) / 2, y = getHeight() - 10 * dp;
            for (int i = 0; i < count; i++) {
                paint.setColor(i == current ? 0xFFFFFFFF : 0x88FFFFFF);
                canvas.drawCircle(x + i * gap, y, 3 * dp, paint);
            }
        } else if (bannerStyle == 2) {
            float r = 16 * dp, cx = getWidth() - r - 10 * dp, cy = getHeight() - r - 10 * dp;
            paint.setColor(0x66000000);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(0xFFFFFFFF);
            paint.setTextSize(12 * dp);
            canvas.drawText((current + 1) + "/" + count, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}
