package com.zentetor.consumer.fx.fragments;

import android.os.Bundle;
import android.view.ViewTreeObserver;

import com.zentetor.consumer.fx.communication.responses.bralelor.SynopsisDataResponse;
import com.zentetor.consumer.fx.views.synopsis.SynopsisObjectsListView;

import java.io.Serializable;

/**
 * This class extends the ViewSynopsisFragment class and extends and/or overrides all the necessary functions to adjust
 * the UI for the landscape mode.
 */
public class ViewSynopsisLandFragment extends ViewSynopsisFragment {

    /**
     * Landscape variant: sizes the synopsis bar and chapter pager once the fragment view has been
     * measured.
     */
    @Override
    protected ViewTreeObserver.OnPreDrawListener getSynopsisBarPreDrawListener() {
        return new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes this run only once; otherwise every frame
                // would re-apply the layout sizes.
                mSynopsisBar.getViewTreeObserver().removeOnPreDrawListener(this);

                // handle synopsis bar max range & initial startIndex/endIndex boundaries
                mSynopsisBar.setMaxRange(mSynopsisDataResponse.getEndTime().getTimeInMillis()
                        - mSynopsisDataResponse.getStartTime().getTimeInMillis());
                // Assumes at least one chapter; an empty chapter list makes get(0) throw.
                mSynopsisBar.setBarLength(0, ((SynopsisDataResponse.SynopsisChapter) mSynopsisDataResponse.getChapters()
                        .get(0)).getLengthMillis());

                // adjust synopsis chapter pager view height to 2/5 of the fragment view height and set the
                // pager width from that height using a 16:9 aspect ratio, to match the image size
                int pagerHeight = 2 * (getView().getHeight()) / 5;

                // 1.7777 approximates 16:9; for example a 500 px view gives a 200 px pager height
                // and a 355 px pager width.
                int widthUsingAspectRatio = (int) (pagerHeight * 1.7777F);
                mSynopsisChapterPagerView.getLayoutParams().height = pagerHeight;
                int finalWidth = widthUsingAspectRatio;
                mSynopsisChapterPagerView.getPager().getLayoutParams().width = finalWidth;

                adjustBarSize(0);
                // Returning false cancels this draw pass so the next one uses the new layout
                // params.
                return false;
            }
        };
    }

    @Override
    protected SynopsisObjectsListView.OnObjectSelectedListener getOnObjectSelectedListener() {
        return new SynopsisObjectsListView.OnObjectSelectedListener() {

            @Override
            public void onObjectSelected(int chapterIndex, int objectIndex) {
                // Opens the recap dialog for the selected object, passing the chapter itself
                // rather than its index.
                RecapSnakeDialogFragment recapSnakeDialogFragment = new RecapSnakeDialogFragment();

                Bundle b = new Bundle();
                b.putSerializable("camera_extra",
                        getArguments().getString("camera_extra"));
                b.putBoolean("demoExtra",
                        getArguments().getBoolean("demoExtra"));
                b.putSerializable("objectExtra", objectIndex);
                // The chapter object must be Serializable, or this cast fails at runtime.
                b.putSerializable("chapterExtra", (Serializable) mSynopsisDataResponse.getChapters().get(chapterIndex));
                recapSnakeDialogFragment.setArguments(b);

                recapSnakeDialogFragment.setStyle(RecapSnakeDialogFragment.STYLE_NO_TITLE, 0);
                recapSnakeDialogFragment.show(getFragmentManager(), "snake");

            }
        };
    }
}
