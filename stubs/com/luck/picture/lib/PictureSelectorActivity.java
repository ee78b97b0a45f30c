/*
 * Stand-in for PictureSelector's picking screen (com.luck.picture.lib), which the registries
 * reached here don't serve. It shows no gallery of its own: it opens Android's picker (and the
 * camera, when asked, after asking for the camera permission), copies each chosen picture into
 * the app's cache, compresses it when asked, and hands the list back as its result. Declared in
 * the app's manifest.
 */
package com.luck.picture.lib;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectorActivity extends Activity {
    static final String EXTRA_CAMERA = "camera";
    static final String EXTRA_OFFER_CAMERA = "offer_camera";
    static final String EXTRA_THEME = "theme";
    static final String EXTRA_MAX = "max";
    static final String EXTRA_MIN = "min";
    static final String EXTRA_MULTIPLE = "multiple";
    static final String EXTRA_COMPRESS = "compress";
    static final String EXTRA_MIN_COMPRESS_KB = "min_compress_kb";
    private static final String STATE_CAMERA_URI = "camera_uri";
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;
    private static final int MAX_SIDE = 1280;

    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
            return;
        }
        boolean wantsCamera = getIntent().getBooleanExtra(EXTRA_CAMERA, false)
                || getIntent().getBooleanExtra(EXTRA_OFFER_CAMERA, false);
        if (wantsCamera && Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        } else {
            open(wantsCamera);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        open(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    /** Opens the camera or the picker (offering the camera beside it when asked and allowed). */
    private void open(boolean cameraAllowed) {
        boolean cameraOnly = getIntent().getBooleanExtra(EXTRA_CAMERA, false);
        Intent camera = cameraAllowed ? cameraIntent() : null;
        Intent request;
        if (cameraOnly) {
            request = camera;
        } else {
            Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            gallery.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(EXTRA_MULTIPLE, true)
                    && getIntent().getIntExtra(EXTRA_MAX, 9) > 1);
            request = Intent.createChooser(gallery, null);
            if (camera != null) {
                request.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            }
        }
        if (request == null) {
            finishWith(null);
            return;
        }
        startActivityForResult(request, REQUEST_PICK);
    }

    /**
     * The camera, saving the photo into a new picture of the media store; where the app may not
     * add one (no storage permission before Android 10) the camera hands back its small preview.
     */
    private Intent cameraIntent() {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            cameraUri = null;
        }
        if (cameraUri != null) {
            camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        }
        return camera;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CAMERA_URI, cameraUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK) {
            ClipData clip = data == null ? null : data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data != null && data.getData() != null) {
                uris.add(data.getData());
            } else if (data != null && data.getParcelableExtra("data") instanceof Bitmap) {
                uris.add(savePreview((Bitmap) data.getParcelableExtra("data")));
            } else if (cameraUri != null) {
                uris.add(cameraUri);
            }
        }
        if (cameraUri != null && !uris.contains(cameraUri)) {
            getContentResolver().delete(cameraUri, null, null);
        }
        int max = getIntent().getBooleanExtra(EXTRA_MULTIPLE, true) ? getIntent().getIntExtra(EXTRA_MAX, 9) : 1;
        // Pictures beyond the maximum are dropped from the end of the list without telling the
        // user; the library instead keeps the user from selecting more than the maximum in its own
        // gallery. For example, with max 3 and five picked, only the first three are kept.
        while (uris.size() > max) {
            uris.remove(uris.size() - 1);
        }
        // Too few pictures closes the screen as cancelled. The library instead keeps its gallery
        // open with a hint until the minimum is reached.
        if (uris.isEmpty() || uris.size() < getIntent().getIntExtra(EXTRA_MIN, 1)) {
            finishWith(null);
            return;
        }
        boolean compress = getIntent().getBooleanExtra(EXTRA_COMPRESS, false);
        long minCompressBytes = getIntent().getIntExtra(EXTRA_MIN_COMPRESS_KB, 100) * 1024L;
        File dir = new File(getCacheDir(), "picture_selector");
        dir.mkdirs();
        ArrayList<LocalMedia> medias = new ArrayList<>();
        try {
            for (int i = 0; i < uris.size(); i++) {
                String name = System.currentTimeMillis() + "_" + i;
                File file = new File(dir, name + ".jpg");
                copy(uris.get(i), file);
                if (compress && file.length() > minCompressBytes) {
                    File small = new File(dir, name + "_c.jpg");
                    compress(file, small);
                    medias.add(new LocalMedia(file.getPath(), small.getPath(), true));
                } else {
                    medias.add(new LocalMedia(file.getPath(), null, false));
                }
            }
        } catch (IOException e) {
            finishWith(null);
            return;
        }
        finishWith(medias);
    }

    /** The camera's preview picture as a file of the cache. */
    private Uri savePreview(Bitmap preview) {
        File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            preview.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return Uri.EMPTY;
        }
        return Uri.fromFile(file);
    }

    private void finishWith(ArrayList<LocalMedia> medias) {
        if (medias == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(PictureSelector.EXTRA_RESULT, medias));
        }
        finish();
    }

    private void copy(Uri uri, File to) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no content at " + uri);
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** A JPEG of the picture whose longer side is at most MAX_SIDE, halving the size as needed. */
    private static void compress(File from, File to) throws IOException {
        // The picture is shrunk by halving its sides until the longer side is at most 1280, then
        // saved as a JPEG at quality 80. For example, 4000 wide needs a sample of 4, giving 1000.
        // This plain downsampling stands in for the library's own compression step.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(from.getPath(), options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(from.getPath(), options);
        if (bitmap == null) {
            throw new IOException("not a picture: " + from);
        }
        try (OutputStream out = new FileOutputStream(to)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
    }
}
