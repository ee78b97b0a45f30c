/*
 * Stand-in for SpacingItemDecoration (com.grzegorzojdana.spacingitemdecoration); SpacingItemDecoration
 * 1.1.0 is not served by the registries reached here. Spaces the items of a list or grid evenly:
 * the gaps between columns and rows, the edges around the outside, every column equally wide.
 */
package com.grzegorzojdana.spacingitemdecoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final Spacing spacing;

    public SpacingItemDecoration(Spacing spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int count = state.getItemCount();
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int spans = 1;
        boolean vertical = true;
        if (manager instanceof GridLayoutManager) {
            spans = ((GridLayoutManager) manager).getSpanCount();
            vertical = ((GridLayoutManager) manager).getOrientation() == RecyclerView.VERTICAL;
        } else if (manager instanceof StaggeredGridLayoutManager) {
            spans = ((StaggeredGridLayoutManager) manager).getSpanCount();
            vertical = ((StaggeredGridLayoutManager) manager).getOrientation() == RecyclerView.VERTICAL;
        } else if (manager instanceof LinearLayoutManager) {
            vertical = ((LinearLayoutManager) manager).getOrientation() == RecyclerView.VERTICAL;
        }
        Rect edges = spacing.getEdges();
        int lines = (count + spans - 1) / spans;
        int line = position / spans;
        int cell = position % spans;
        if (vertical) {
            int[] across = share(cell, spans, edges.left, edges.right, spacing.getHorizontal());
            outRect.left = across[0];
            outRect.right = across[1];
            outRect.top = line == 0 ? edges.top : spacing.getVertical();
            outRect.bottom = line == lines - 1 ? edges.bottom : 0;
        } else {
            int[] across = share(cell, spans, edges.top, edges.bottom, spacing.getVertical());
            outRect.top = across[0];
            outRect.bottom = across[1];
            outRect.left = line == 0 ? edges.left : spacing.getHorizontal();
            outRect.right = line == lines - 1 ? edges.right : 0;
        }
    }

    /**
     * The start and end offsets of cell i of n across the list, so that the outer gaps are
     * startEdge and endEdge, the inner gaps are gap, and every cell loses the same room.
     */
    private static int[] share(int i, int n, int startEdge, int endEdge, int gap) {
        float each = (startEdge + endEdge + (n - 1) * gap) / (float) n;
        float start = startEdge + i * (gap - each);
        return new int[]{Math.round(start), Math.round(each - start)};
    }
}
