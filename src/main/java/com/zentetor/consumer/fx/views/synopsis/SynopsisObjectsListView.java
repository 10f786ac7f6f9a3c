/*
 * Flattens a recap response into one list of objects, chapter after chapter, and shows each
 * object's start time in a row of a horizontal list. updateAdapter rebuilds mObjects, which the
 * inner adapter reads and which the click handler and scrollToChapter index into by list position.
 * Each model keeps its chapter index and object index. That is how a clicked row is reported back
 * to the listener and how scrollToChapter finds a chapter's first row.
 */
package com.zentetor.consumer.fx.views.synopsis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.communication.responses.bralelor.SynopsisDataResponse;
import com.zentetor.consumer.fx.utils.FlirDateUtils;

import java.util.ArrayList;
import java.util.List;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

/**
 * The objects seen in a recap, chapter after chapter, in one sideways list with the time each
 * appeared.
 */
public class SynopsisObjectsListView extends HListView {

    private final List<ObjectModel> mObjects = new ArrayList<ObjectModel>();
    /**
     * Field initialisers run before the constructor body, so the adapter already exists when the
     * constructor passes it to setAdapter.
     */
    private final ObjectsAdapter mAdapter = new ObjectsAdapter();

    public interface OnObjectSelectedListener {
        void onObjectSelected(int chapterIndex, int objectIndex);
    }

    public static class ObjectModel {

        private final int mChapterIndex;
        private final int mObjectIndex;
        private final SynopsisDataResponse.SynopsisChapter.SynopsisObject mObject;

        ObjectModel(int chapterIndex, int objectIndex, SynopsisDataResponse.SynopsisChapter.SynopsisObject object) {
            mChapterIndex = chapterIndex;
            mObjectIndex = objectIndex;
            mObject = object;
        }

        /**
         * -1 when the item belongs to no chapter.
         */
        public int getChapterIndex() {
            return mChapterIndex;
        }
    }

    public SynopsisObjectsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(mAdapter);
    }

    public void updateAdapter(SynopsisDataResponse data) {
        mObjects.clear();
        List<SynopsisDataResponse.SynopsisChapter> chapters = data.getChapters();
        for (int chapterIndex = 0; chapterIndex < chapters.size(); chapterIndex++) {
            List<SynopsisDataResponse.SynopsisChapter.SynopsisObject> objects = chapters.get(chapterIndex).getObjects();
            for (int objectIndex = 0; objectIndex < objects.size(); objectIndex++) {
                // Example: chapters with 2 objects and 1 object give the rows (0,0), (0,1) and
                // (1,0), in that order.
                mObjects.add(new ObjectModel(chapterIndex, objectIndex, objects.get(objectIndex)));
            }
        }
        // Notified once, after the whole list is rebuilt, so the list reads the new contents in
        // one pass.
        mAdapter.notifyDataSetChanged();
    }

    public void addOnScrollListner(AbsHListView.OnScrollListener listener) {
        setOnScrollListener(listener);
    }

    public void setOnObjectSelectedListener(final OnObjectSelectedListener listener) {
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as an index into mObjects, which holds the
                // adapter's rows in the same order.
                ObjectModel model = mObjects.get(position);
                listener.onObjectSelected(model.mChapterIndex, model.mObjectIndex);
            }
        });
    }

    /**
     * Scrolls to the first object of the chapter.
     */
    public void scrollToChapter(int chapterIndex) {
        // Rows are added in chapter order, so the first match is the chapter's first object; an
        // unknown chapter leaves the list where it is.
        for (int position = 0; position < mObjects.size(); position++) {
            if (mObjects.get(position).mChapterIndex == chapterIndex) {
                smoothScrollToPosition(position);
                return;
            }
        }
    }

    private class ObjectsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mObjects.size();
        }

        @Override
        public Object getItem(int position) {
            return mObjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change whenever updateAdapter rebuilds the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; a new one is inflated with the parent only for
            // its layout params and is not attached, since the list attaches it.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.synopsis_object_list_item, parent, false);
            ((TextView) view.findViewById(R.id.synopsis_object_time))
                    .setText(FlirDateUtils.toTimeString(mObjects.get(position).mObject.getStartTime()));
            ((TextView) view.findViewById(R.id.synopsis_object_am_pm))
                    .setText(FlirDateUtils.toAmPmString(mObjects.get(position).mObject.getStartTime()));
            return view;
        }
    }
}
