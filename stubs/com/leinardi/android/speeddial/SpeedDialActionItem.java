/*
 * Stand-in for SpeedDialActionItem of the speed-dial library (com.leinardi.android:speed-dial),
 * which is served here only at 3.3.0, built on AndroidX and unusable with this support-library
 * app (2.0.1 was tried too: not served). One action of a SpeedDialView: an id, an icon on a
 * coloured round button, and a label with its colours.
 */
package com.leinardi.android.speeddial;

public class SpeedDialActionItem {
    private final int id;
    private final int fabImageResource;
    private final int fabBackgroundColor;
    private final String label;
    private final int labelColor;
    private final int labelBackgroundColor;

    private SpeedDialActionItem(Builder builder) {
        id = builder.id;
        fabImageResource = builder.fabImageResource;
        fabBackgroundColor = builder.fabBackgroundColor;
        label = builder.label;
        labelColor = builder.labelColor;
        labelBackgroundColor = builder.labelBackgroundColor;
    }

    public int getId() {
        return id;
    }

    int getFabImageResource() {
        return fabImageResource;
    }

    int getFabBackgroundColor() {
        return fabBackgroundColor;
    }

    String getLabel() {
        return label;
    }

    int getLabelColor() {
        return labelColor;
    }

    int getLabelBackgroundColor() {
        return labelBackgroundColor;
    }

    public static class Builder {
        private final int id;
        private final int fabImageResource;
        private int fabBackgroundColor = 0xFF888888;
        private String label;
        private int labelColor = 0xFF000000;
        private int labelBackgroundColor = 0xFFFFFFFF;

        public Builder(int id, int fabImageResource) {
            this.id = id;
            this.fabImageResource = fabImageResource;
        }

        public Builder setFabBackgroundColor(int color) {
            fabBackgroundColor = color;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setLabelColor(int color) {
            labelColor = color;
            return this;
        }

        public Builder setLabelBackgroundColor(int color) {
            labelBackgroundColor = color;
            return this;
        }

        public SpeedDialActionItem create() {
            return new SpeedDialActionItem(this);
        }
    }
}
