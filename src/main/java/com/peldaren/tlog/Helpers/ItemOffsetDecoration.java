/*
 * Gives every item of a RecyclerView the same spacing by filling all four sides of its offset
 * rectangle with one fixed value.
 */
package com.peldaren.tlog.Helpers;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private final int mItemOffset;

    public ItemOffsetDecoration(int itemOffset) {
        mItemOffset = itemOffset;
    }

    /**
     * The context is not read; the int argument becomes the offset as it is.
     */
    public ItemOffsetDecoration(@NonNull Context context, int itemOffsetId) {
        this(itemOffsetId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Each side gets the full offset, so neighbouring items end up twice the offset apart:
        // with 8 pixels, items sit 16 pixels from each other and 8 from the list edge.
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }
}
