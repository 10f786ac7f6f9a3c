/*
 * Supplies a ViewPager with one ImageView per object of the chapter given at construction, each
 * built as the pager asks and removed when it lets the page go.
 */
package com.zentetor.consumer.fx.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zentetor.consumer.fx.communication.responses.bralelor.SynopsisDataResponse;
import com.zentetor.consumer.fx.utils.ImageManager;

/**
 * One page per object of a chapter, each an image tagged with its position.
 */
public class SynopsisObjectPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final SynopsisDataResponse.SynopsisChapter mChapter;

    public SynopsisObjectPagerAdapter(Context context, SynopsisDataResponse.SynopsisChapter chapter) {
        mContext = context;
        mChapter = chapter;
    }

    @Override
    public int getCount() {
        // The chapter must be non-null; an object list of size n gives n pages, numbered 0 to n -
        // 1.
        return mChapter.getObjects().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(mContext);
        // The tag is the boxed Integer position, so a page can be found with
        // findViewWithTag(Integer.valueOf(position)).
        image.setTag(position);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageManager.loadImageUrlToImageView(mChapter.getCoverImagePath(), image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
