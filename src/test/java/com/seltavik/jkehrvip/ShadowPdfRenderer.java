/*
 * Replaces PdfRenderer and PdfRenderer.Page under Robolectric. The constructor reads the whole
 * file and records one width and height per page object. getPageCount and each ShadowPage read
 * those sizes, and each page renders as a white fill. A page object is found by the PAGE pattern
 * and measured with its own MediaBox or with the file's first one.
 */
package com.seltavik.jkehrvip;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the host's PdfRenderer, which a phone has and Robolectric lacks (robolectric.properties
 * installs it): the page count and each page's size are read from the file's page objects and their
 * MediaBox, and each page is drawn plain white.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    /**
     * Matches "/Type /Page" only when no letter follows, so "/Pages" tree nodes are skipped. The
     * lazy group stops at the first endobj, which keeps each match inside its own object.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])(.*?)endobj", Pattern.DOTALL);
    /**
     * Captures the four numbers of a MediaBox as the strings x1, y1, x2 and y2.
     */
    private static final Pattern BOX = Pattern.compile("/MediaBox\\s*\\[\\s*(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s*\\]");

    @RealObject
    private PdfRenderer real;
    /**
     * One {width, height} per page, in file order. The page constructor reads it by index.
     */
    private final List<int[]> sizes = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(input.getFileDescriptor())) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        // ISO-8859-1 turns each byte into exactly one char, so binary streams decode without error
        // and the regexes still see the ASCII keywords.
        String text = bytes.toString(StandardCharsets.ISO_8859_1.name());
        // a page without its own MediaBox takes the first one in the file (its parent's)
        Matcher first = BOX.matcher(text);
        // Rejects the input unless it starts with "%PDF-" and has at least one MediaBox somewhere,
        // which guarantees a fallback box exists.
        if (!text.startsWith("%PDF-") || !first.find()) {
            throw new IOException("not a PDF document");
        }
        for (Matcher page = PAGE.matcher(text); page.find(); ) {
            Matcher box = BOX.matcher(page.group(1));
            Matcher size = box.find() ? box : first;
            // The size is x2 minus x1 and y2 minus y1, cut to an int. For example, [0 0 595.5 842]
            // gives 595 by 842.
            sizes.add(new int[]{
                    (int) (Double.parseDouble(size.group(3)) - Double.parseDouble(size.group(1))),
                    (int) (Double.parseDouble(size.group(4)) - Double.parseDouble(size.group(2)))});
        }
        // Throws when the file has a MediaBox but no page object, so a renderer always has at
        // least one page.
        if (sizes.isEmpty()) {
            throw new IOException("not a PDF document");
        }
    }

    @Implementation
    protected int getPageCount() {
        return sizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Calls the real Page constructor with this renderer and the index, which runs
        // ShadowPage's __constructor__.
        return Shadow.newInstance(PdfRenderer.Page.class, new Class<?>[]{PdfRenderer.class, int.class},
                new Object[]{real, index});
    }

    /**
     * Does nothing, because the input stream was already closed when the constructor finished
     * reading.
     */
    @Implementation
    protected void close() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private int[] size;

        @Implementation
        protected void __constructor__(PdfRenderer document, int index) {
            // Picks this page's size from the renderer's shadow. An index outside 0 to
            // getPageCount()-1 throws from List.get.
            size = ((ShadowPdfRenderer) Shadow.extract(document)).sizes.get(index);
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            // Fills the whole bitmap with white and ignores the clip, the transform and the mode.
            destination.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
        }
    }
}
