/*
 * initView opens the file with PdfRenderer and only on success gives the list an adapter. That
 * adapter shares the activity's renderer for the page count and renders each page as it is bound.
 * On failure a message shows and the list gets no adapter, so no page is ever asked for. onDestroy
 * closes the renderer.
 */
package com.seltavik.jkehrvip.modules.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.base.BaseView;

import java.io.File;
import java.io.IOException;

/**
 * A downloaded PDF report (extra "filePath", a local file): its pages one below the other, each
 * drawn at the list's width when it scrolls into view.
 */
public class PdfActivity extends BaseActivity<BaseView, BasePresenter<BaseView>> {

    /**
     * Null when opening failed; once built, it owns the file descriptor and closes it along with
     * itself.
     */
    private PdfRenderer renderer;
    private RecyclerView pages;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pdf;
    }

    @Override
    protected void initToolbar() {
        setTitleBar(null, "体检报告", null);
    }

    @Override
    protected void initView() {
        String filePath = getIntent().getStringExtra("filePath");
        ParcelFileDescriptor fd = null;
        try {
            // A null path makes new File throw and a missing file throws IOException. A damaged or
            // protected PDF makes PdfRenderer throw. Both kinds are caught below.
            fd = ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fd);
        } catch (IOException | RuntimeException e) {
            // The descriptor is closed here only because no renderer took it over.
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException ignored) {
                }
            }
            showMessage("报告打开失败");
            return;
        }
        pages = findViewById(R.id.rv_pdf_pages);
        pages.setLayoutManager(new LinearLayoutManager(this));
        pages.setAdapter(new PageAdapter());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (renderer != null) {
            renderer.close();
        }
    }

    @Override
    public String getPageName() {
        return "体检报告";
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return renderer.getPageCount();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setAdjustViewBounds(true);
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // PdfRenderer lets only one page be open at a time, so the page is closed before the
            // next bind opens another.
            try (PdfRenderer.Page page = renderer.openPage(position)) {
                // Before layout the list's width is 0, so the page's own width stands in. The
                // height keeps the page's ratio: a 595×842 page shown 1080 wide gets 1080*842/595
                // = 1526 in integer division.
                int width = pages.getWidth() > 0 ? pages.getWidth() : page.getWidth();
                Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()),
                        Bitmap.Config.ARGB_8888);
                // A new bitmap is transparent; erasing it to white keeps the parts the page does
                // not paint white.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                ((ImageView) holder.itemView).setImageBitmap(bitmap);
            }
        }
    }
}
