/*
 * Captures an Android View as a PNG on external storage and returns the file's absolute path.
 * viewSaveToImage runs the steps in order. measureAndLayout fixes the width to the screen,
 * renderToBitmap paints the view on white at its laid-out size, and the bitmap is then written to
 * a timestamped file in the cache folder.
 */
package cn.jalvovio.core.lib.bluetooth.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;

import cn.jalvovio.core.lib.bluetooth.log.Logger;

import com.facebook.stetho.common.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class BitmapUtil {

    /**
     * The timestamp is appended to this last segment with no separator. Files therefore land in
     * ".../cn.jalvovio.lib/cache/" named like "bitmap123456789.png".
     */
    private final static String bitmapCachePath = "cn.jalvovio.lib/cache/bitmap";

    /**
     * Draws the view on white at its current width and height. Both must be above zero, because
     * Bitmap.createBitmap throws IllegalArgumentException otherwise, and viewSaveToImage calls
     * this outside its try block, so that exception reaches the caller.
     */
    private static Bitmap renderToBitmap(View view) {
        int w = view.getWidth();
        int h = view.getHeight();
        Logger.info("BitmapUtil", "h===" + h);
        Logger.info("BitmapUtil", "w===" + w);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.layout(0, 0, w, h);
        view.draw(canvas);
        return bitmap;
    }


    /**
     * Width is forced to exactly the screen width, while height may grow up to 10000 px, so
     * content taller than the screen is kept. For example, on a 1080-wide screen a view whose
     * content needs 3000 px measures 1080 by 3000, and the final layout gives renderToBitmap that
     * size.
     */
    private static void measureAndLayout(View view, int deviceWidth, int deviceHeight) {
        view.layout(0, 0, deviceWidth, deviceHeight);
        int viewWidht = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.EXACTLY);
        int viewHeight = View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST);
        Logger.info("BitmapUtil", "view=22==" + viewWidht + "  " + viewHeight);
        view.measure(viewWidht, viewHeight);
        Logger.info("BitmapUtil", "view=33==" + viewWidht + "  " + viewHeight);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Logger.info("BitmapUtil", "view=44==" + view.getMeasuredWidth() + "  " + view.getMeasuredHeight());
    }

    public static String viewSaveToImage(Context context, View view) {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int deviceWidth = dm.widthPixels;
        int deviceHeight = dm.heightPixels;

        Logger.info("BitmapUtil", "view=11==" + deviceWidth + "  " + deviceHeight);


        measureAndLayout(view, deviceWidth, deviceHeight);

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);

        Logger.info("BitmapUtil", "view===" + view);
        Logger.info("BitmapUtil", "getHeight===" + view.getHeight());
        Logger.info("BitmapUtil", "getWidth===" + view.getWidth());
        Bitmap bm = renderToBitmap(view);

        // Stays empty unless the output stream opens, so an empty return means nothing was
        // written, for example when external storage is not mounted.
        String savePath = "";

        // 将Bitmap保存为图片
        try {
            //首先判断有没有SD卡,有则获取SD卡路径,无则抛出异常
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                String dirPath = sdCardPath + "/" + bitmapCachePath;
                // The millisecond timestamp gives each capture its own file; only two captures in
                // the same millisecond would share a name.
                String imagePath = dirPath + Calendar.getInstance().getTimeInMillis() + ".png";
                File file = new File(imagePath);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // Because the path is set before writing, an exception from compress, flush or
                    // close is only printed, and this path is still returned.
                    savePath = file.getAbsolutePath();
                    // PNG is lossless, so the quality argument 90 has no effect.
                    bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } else {
                throw new Exception("创建文件失败!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.e("imagePath=" + savePath);
        view.destroyDrawingCache();
        return savePath;
    }
}
