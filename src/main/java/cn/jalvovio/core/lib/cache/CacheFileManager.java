package cn.jalvovio.core.lib.cache;

import cn.jalvovio.core.lib.MiaoCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

/**
 * The offline cache: each request that failed is kept as a file named ..._GET.dat or ..._POST.dat
 * holding what is needed to send it again, until a replay succeeds.
 */
public class CacheFileManager {
    private static final CacheFileManager INSTANCE = new CacheFileManager();
    private static final String CACHE_DIR = "miao_url_cache";

    public static CacheFileManager getInstance() {
        return INSTANCE;
    }

    public String getCacheDirectory() {
        return new File(MiaoCore.getMiaoContext().getFilesDir(), CACHE_DIR).getAbsolutePath();
    }

    /** Keeps a failed request; type is its method, GET or POST. */
    public synchronized void saveUrl(String requestJson, String type) {
        File dir = new File(getCacheDirectory());
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + UUID.randomUUID() + "_" + type + ".dat");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(requestJson.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The paths of the kept requests, oldest first. */
    public synchronized ArrayList<String> getUrlFileName() {
        ArrayList<String> names = new ArrayList<>();
        File[] files = new File(getCacheDirectory()).listFiles();
        if (files != null) {
            for (File file : files) {
                names.add(file.getAbsolutePath());
            }
        }
        Collections.sort(names);
        return names;
    }

    /** Deletes a kept request, or the whole cache when given its directory. */
    public synchronized void deleteDirectory(String path) {
        delete(new File(path));
    }

    private void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
