/*
 * Stand-in for SpacingItemDecoration's spacing values (com.grzegorzojdana.spacingitemdecoration);
 * SpacingItemDecoration 1.1.0 is not served by the registries reached here.
 * Pixel gaps between columns (horizontal) and rows (vertical), and around the whole list (edges).
 */
package com.grzegorzojdana.spacingitemdecoration;

import android.graphics.Rect;

public class Spacing {
    private int horizontal;
    private int vertical;
    private final Rect edges = new Rect();

    public int getHorizontal() {
        return horizontal;
    }

    public void setHorizontal(int horizontal) {
        this.horizontal = horizontal;
    }

    public int getVertical() {
        return vertical;
    }

    public void setVertical(int vertical) {
        this.vertical = vertical;
    }

    public Rect getEdges() {
        return edges;
    }

    public void setEdges(Rect edges) {
        this.edges.set(edges);
    }
}
