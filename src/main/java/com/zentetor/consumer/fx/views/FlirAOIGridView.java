/*
 * Keeps one selected flag per grid cell. setAOI maps camera zone numbers onto cells, and getAOI
 * expands the selected cells back into every zone they cover. Touch toggles cells in a drag: the
 * first cell touched decides whether the drag selects or clears. Each change redraws the view and
 * updates the views that show the full picture is hot. Apart from clear, every method except the
 * size setters needs init to have run first. Before init, setAOI, clear, touch and drawing do
 * nothing, and getAOI throws.
 */
package com.zentetor.consumer.fx.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

/**
 * The grid drawn over the live picture to pick the camera's hot zone. The camera divides its
 * picture into 16 x 24 = 384 zones, numbered from 1 row by row; each cell of this grid covers a
 * whole block of them. With no cell picked the whole picture is hot.
 */
public class FlirAOIGridView extends View {

    private static final int CAMERA_COLUMNS = 16;
    private static final int CAMERA_ROWS = 24;

    /**
     * Grid size in cells; set by init.
     */
    private int mColumns;
    private int mRows;
    /**
     * Row-major selection flags, one per cell; null until init.
     */
    private boolean[] mSelected;
    private View mFullModeView;
    private View mAllIsHotText;
    /**
     * Null while no drag is in progress; otherwise the value the current drag writes into each
     * cell it passes.
     */
    private Boolean mPaintSelecting;

    private final Paint mLinePaint = new Paint();
    private final Paint mCellPaint = new Paint();

    public static class UninitializedException extends Exception {
        public UninitializedException(String message) {
            super(message);
        }
    }

    public static class RatioNotAWholeNumberException extends Exception {
        public RatioNotAWholeNumberException(String message) {
            super(message);
        }
    }

    public FlirAOIGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStrokeWidth(1);
        // An ARGB value whose alpha byte makes the cell fill partly transparent, so the picture
        // shows through.
        mCellPaint.setColor(0x80FF3B30);
    }

    public void init(int columns, int rows, View fullModeView, View allIsHotText) throws RatioNotAWholeNumberException {
        // Each cell must cover a whole block of zones; for example 4x6 gives blocks of 4x4 zones,
        // while 5 columns would be rejected.
        if (CAMERA_COLUMNS % columns != 0 || CAMERA_ROWS % rows != 0) {
            throw new RatioNotAWholeNumberException(columns + "x" + rows + " does not divide " + CAMERA_COLUMNS + "x" + CAMERA_ROWS);
        }
        mColumns = columns;
        mRows = rows;
        mSelected = new boolean[columns * rows];
        mFullModeView = fullModeView;
        mAllIsHotText = allIsHotText;
        // Nothing is selected yet, so the full-picture views are shown.
        updateFullMode();
    }

    /**
     * A cell is picked when any of its zones is in the list.
     */
    public void setAOI(ArrayList<Integer> zones) {
        if (mSelected == null) {
            return;
        }
        clearSelection();
        // A list of 384 or more zones means the whole picture is hot, so every cell is left clear.
        if (zones != null && zones.size() < CAMERA_COLUMNS * CAMERA_ROWS) {
            for (Integer zone : zones) {
                // Zones count from 1. For a 4x6 grid, zone 21 is index 20, so column (20 % 16) / 4
                // = 1 and row (20 / 16) / 4 = 0, which selects cell 1.
                int index = zone - 1;
                int column = (index % CAMERA_COLUMNS) / (CAMERA_COLUMNS / mColumns);
                int row = (index / CAMERA_COLUMNS) / (CAMERA_ROWS / mRows);
                // Rejects zones past the last camera row; the column is always in range because
                // index % 16 is below 16.
                if (row < mRows) {
                    mSelected[row * mColumns + column] = true;
                }
            }
        }
        updateFullMode();
        invalidate();
    }

    /**
     * The zones of the picked cells, in order; empty when none is picked.
     */
    public Collection<Integer> getAOI() throws UninitializedException {
        if (mSelected == null) {
            throw new UninitializedException("init was not called");
        }
        // A cell's size in zones; 4x6 gives 4 by 4.
        int cellWidth = CAMERA_COLUMNS / mColumns;
        int cellHeight = CAMERA_ROWS / mRows;
        TreeSet<Integer> zones = new TreeSet<Integer>();
        for (int cell = 0; cell < mSelected.length; cell++) {
            if (!mSelected[cell]) {
                continue;
            }
            int firstColumn = (cell % mColumns) * cellWidth;
            int firstRow = (cell / mColumns) * cellHeight;
            for (int row = firstRow; row < firstRow + cellHeight; row++) {
                for (int column = firstColumn; column < firstColumn + cellWidth; column++) {
                    // For a 4x6 grid, cell 1 starts at column 4, row 0 and yields 5 to 8, 21 to
                    // 24, 37 to 40 and 53 to 56. The TreeSet sorts them and removes duplicates. A
                    // round trip through setAOI returns whole blocks.
                    zones.add(row * CAMERA_COLUMNS + column + 1);
                }
            }
        }
        return zones;
    }

    /**
     * Changes only the layout size; getLayoutParams must be set, for example once the view is in a
     * layout.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
    }

    public void setWidth(int width) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        setLayoutParams(params);
    }

    public void clear() {
        if (mSelected != null) {
            clearSelection();
            updateFullMode();
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch pass through before init, while disabled, or before
        // layout, which also avoids dividing by a zero size.
        if (mSelected == null || !isEnabled() || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        // Maps the pixel to a cell; with a width of 400 and 4 columns, x = 250 gives 250 * 4 / 400
        // = 2.5, which truncates to 2.
        int column = (int) (event.getX() * mColumns / getWidth());
        int row = (int) (event.getY() * mRows / getHeight());
        if (column < 0 || column >= mColumns || row < 0 || row >= mRows) {
            // A finger dragged outside the grid is still consumed but changes no cell.
            return true;
        }
        int cell = row * mColumns + column;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The first cell is flipped, and every cell the drag passes is then set to the same
            // value.
            mPaintSelecting = !mSelected[cell];
        }
        // A move with no earlier down leaves the mode null and changes nothing; a cancel writes no
        // cell.
        if (mPaintSelecting != null && event.getAction() != MotionEvent.ACTION_CANCEL) {
            mSelected[cell] = mPaintSelecting;
            updateFullMode();
            invalidate();
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Ends the drag on up or cancel, so the next gesture starts fresh.
            mPaintSelecting = null;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSelected == null) {
            return;
        }
        // Float sizes spread any leftover pixels across the cells.
        float cellWidth = getWidth() / (float) mColumns;
        float cellHeight = getHeight() / (float) mRows;
        for (int cell = 0; cell < mSelected.length; cell++) {
            if (mSelected[cell]) {
                float left = (cell % mColumns) * cellWidth;
                float top = (cell / mColumns) * cellHeight;
                canvas.drawRect(left, top, left + cellWidth, top + cellHeight, mCellPaint);
            }
        }
        // Starts at 1 and stops before the last line, so only inner lines are drawn and the outer
        // border is left off.
        for (int column = 1; column < mColumns; column++) {
            canvas.drawLine(column * cellWidth, 0, column * cellWidth, getHeight(), mLinePaint);
        }
        for (int row = 1; row < mRows; row++) {
            canvas.drawLine(0, row * cellHeight, getWidth(), row * cellHeight, mLinePaint);
        }
    }

    private void clearSelection() {
        for (int cell = 0; cell < mSelected.length; cell++) {
            mSelected[cell] = false;
        }
    }

    /**
     * Shows the full-picture views only when no cell is selected. INVISIBLE keeps their layout
     * space, so the screen does not shift.
     */
    private void updateFullMode() {
        boolean noneSelected = true;
        for (boolean selected : mSelected) {
            noneSelected &= !selected;
        }
        int visibility = noneSelected ? VISIBLE : INVISIBLE;
        if (mFullModeView != null) {
            mFullModeView.setVisibility(visibility);
        }
        if (mAllIsHotText != null) {
            mAllIsHotText.setVisibility(visibility);
        }
    }
}
