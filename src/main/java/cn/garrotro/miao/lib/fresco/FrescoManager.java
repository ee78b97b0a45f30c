package cn.garrotro.miao.lib.fresco;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;

/**
 * Singleton that initializes Fresco once and holds the default fade duration and image ids. The
 * first init or getInstance call fixes the pipeline config.
 */
public class FrescoManager {

    private int placeholderImageID;
    private int failureImageID;
    private int progressImageID;
    /**
     * 0 means no fade. Views read this when constructed, so a change affects only views created
     * afterwards.
     */
    private int fadeDuration = 0;

    /**
     * Returns the singleton instance, initializing it if needed.
     *
     * @param context Context to use
     * @return FrescoManager
     */
    public static final synchronized FrescoManager getInstance(Context context) {
        // Passes 40 as largeHeapMB, which MemoryCacheParamsSupplier maps to a 4 MiB encoded cache.
        return getInstance(context, 40);
    }

    /**
     * Returns the singleton instance, initializing it if needed.
     *
     * @param context     Context to use
     * @param largeHeapMB memory budget passed to the cache params supplier
     * @return FrescoManager
     */
    public static final synchronized FrescoManager getInstance(Context context, int largeHeapMB) {
        // largeHeapMB matters only on the first call; later calls return the existing instance
        // with its original config.
        if (instance == null) {
            init(context, largeHeapMB);
        }
        return instance;
    }

    private static FrescoManager instance;

    /**
     * Initializing FrescoManager with the default memory budget of 40.
     *
     * @param context Context to use.
     */
    public static synchronized boolean init(Context context) {
        return init(context, 40);
    }

    /**
     * Initializing FrescoManager with a custom memory budget.
     *
     * @param context     Context to use.
     * @param largeHeapMB memory budget passed to the cache params supplier.
     */
    public static synchronized boolean init(Context context, int largeHeapMB) {
        // Always returns true, also when an instance already exists and this largeHeapMB is
        // ignored.
        if (instance == null) {
            instance = new FrescoManager(context, largeHeapMB);
        }
        return true;
    }

    private FrescoManager(Context context, int largeHeapMB) {

        DiskCacheConfig configDefault = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(context.getExternalCacheDir())//缓存图片基路径
                .setMaxCacheSize(200 * ByteConstants.MB)//默认缓存的最大大小。
                .build();

        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                .setMainDiskCacheConfig(configDefault)
                .setEncodedMemoryCacheParamsSupplier(new MemoryCacheParamsSupplier(largeHeapMB))
                .setDownsampleEnabled(true)
                .build();
        // Must run before any Drawee view is constructed.
        Fresco.initialize(context, config);
    }

    /**
     * Delete all the memory cache of the application
     */
    public void clearMemoryCaches() {
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    /**
     * Delete all the disk cache of the application
     */
    public void clearDiskCaches() {
        Fresco.getImagePipeline().clearDiskCaches();
    }

    /**
     * Looks only in the main disk cache under the default encoded cache key. Returns null for
     * empty input, a null key, or a cache miss.
     */
    public File getCacheToFile(String uriStr) {
        if (TextUtils.isEmpty(uriStr)) {
            return null;
        }
        ImageRequest request = ImageRequest.fromUri(uriStr);
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);
        if (cacheKey == null) {
            return null;
        }
        BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
        if (resource == null) {
            return null;
        }
        File cacheFile = ((FileBinaryResource) resource).getFile();
        return cacheFile;
    }

    public String getCacheToString(String uriStr) {
        File file = getCacheToFile(uriStr);
        if (file == null) {
            return null;
        }
        String filePath = file.getAbsolutePath();
        return filePath;
    }

    public int getFadeDuration() {
        return fadeDuration;
    }

    public int getFailureImageID() {
        return failureImageID;
    }

    public int getPlaceholderImageID() {
        return placeholderImageID;
    }

    public int getProgressImageID() {
        return progressImageID;
    }

    /**
     * 设置淡入淡出动画播放时长
     *
     * @param fadeDuration 200
     */
    public void setFadeDuration(int fadeDuration) {
        this.fadeDuration = fadeDuration;
    }

    public void setFailureImageID(int failureImageID) {
        this.failureImageID = failureImageID;
    }

    public void setPlaceholderImageID(int placeholderImageID) {
        this.placeholderImageID = placeholderImageID;
    }

    public void setProgressImageID(int progressImageID) {
        this.progressImageID = progressImageID;
    }
}
