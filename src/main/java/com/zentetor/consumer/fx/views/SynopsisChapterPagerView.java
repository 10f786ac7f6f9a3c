/*
 * Wraps a ViewPager filled by an inner adapter from the response given to setData. Page changes,
 * whether swiped or set through setChapter, reach the change listener through onPageSelected,
 * while a tap on a cover reaches the chosen listener with that page's position; both listeners are
 * read when the event happens, so they may be set in any order.
 */
package com.zentetor.consumer.fx.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zentetor.consumer.fx.communication.responses.bralelor.SynopsisDataResponse;
import com.zentetor.consumer.fx.utils.ImageManager;

/**
 * The recap's chapters, one page each showing the chapter's cover; a tap on a page chooses the
 * chapter to play.
 */
public class SynopsisChapterPagerView extends FrameLayout {

    private final ViewPager mPager;
    private SynopsisDataResponse mData;
    private SynopsisChapterChangeListener mListener;
    private SynopsisChapterChosenListener mChosenListener;

    public interface SynopsisChapterChangeListener {
        void onSynopsisChapterChanged(int position);
    }

    public interface SynopsisChapterChosenListener {
        void onSynopsisChapterChosen(int position);
    }

    public SynopsisChapterPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        // A pager added from code needs an id for its state to be saved and restored with the view
        // hierarchy.
        mPager.setId(View.generateViewId());
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mListener != null) {
                    mListener.onSynopsisChapterChanged(position);
                }
            }
        });
    }

    public void setData(SynopsisDataResponse data) {
        mData = data;
        // A new adapter on each call, so the pages are rebuilt from the new data.
        mPager.setAdapter(new ChaptersAdapter());
    }

    public void setChapter(int chapterIndex) {
        mPager.setCurrentItem(chapterIndex);
    }

    public View getPager() {
        return mPager;
    }

    public void setListener(SynopsisChapterChangeListener listener) {
        mListener = listener;
    }

    public void setOnChapterChosenListener(SynopsisChapterChosenListener listener) {
        mChosenListener = listener;
    }

    private class ChaptersAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // No data means no pages, which keeps instantiateItem from being asked before setData.
            return mData == null ? 0 : mData.getChapters().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view, as instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView cover = new ImageView(getContext());
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Only reached for a position below getCount, so mData is set and the chapter exists.
            ImageManager.loadImageUrlToImageView(mData.getChapters().get(position).getCoverImagePath(), cover);
            // position is captured per page, so each cover reports the chapter it shows.
            cover.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mChosenListener != null) {
                        mChosenListener.onSynopsisChapterChosen(position);
                    }
                }
            });
            container.addView(cover);
            return cover;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages the pager lets go of leave the container; a page scrolled back to is built
            // again.
            container.removeView((View) object);
        }
    }
}
