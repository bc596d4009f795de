/* Stand-in for ImagePicker (com.lcw.library.imagepicker), not served by Maven Central: a small working replacement that opens the system content picker, copies the chosen files to the cache and hands their paths to the activity's onActivityResult under EXTRA_SELECT_IMAGES; only the members this app calls. */
package com.lcw.library.imagepicker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.lcw.library.imagepicker.utils.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {
    public static final String EXTRA_SELECT_IMAGES = "selectItems";
    private static final ImagePicker INSTANCE = new ImagePicker();

    private boolean showImage = true;
    private boolean showVideo = true;
    private boolean filterGif;
    private int maxCount = 1;
    private long maxSize = Long.MAX_VALUE;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    /** The system picker shows its own title. */
    public ImagePicker setTitle(String title) { return this; }

    /** The system picker offers the camera where the device has one. */
    public ImagePicker showCamera(boolean showCamera) { return this; }

    public ImagePicker showImage(boolean showImage) {
        this.showImage = showImage;
        return this;
    }

    public ImagePicker showVideo(boolean showVideo) {
        this.showVideo = showVideo;
        return this;
    }

    /**
     * The flag is dropped in this stub, so images and videos can be picked together, unlike
     * ImagePicker, where it keeps one selection to a single kind.
     */
    public ImagePicker setSingleType(boolean singleType) { return this; }

    public ImagePicker filterGif(boolean filterGif) {
        this.filterGif = filterGif;
        return this;
    }

    public ImagePicker setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public ImagePicker setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    /** The system picker draws its own thumbnails. */
    public ImagePicker setImageLoader(ImageLoader imageLoader) { return this; }

    public void start(Activity activity, int requestCode) {
        ComponentActivity host = (ComponentActivity) activity;
        String mime = showImage && !showVideo ? "image/*" : showVideo && !showImage ? "video/*" : "*/*";
        ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String> picker = host.getActivityResultRegistry().register("ImagePicker" + requestCode,
                new ActivityResultContracts.GetMultipleContents(), uris -> {
                    launcher[0].unregister();
                    if (uris == null || uris.isEmpty()) return;
                    Intent data = new Intent().putStringArrayListExtra(EXTRA_SELECT_IMAGES, copyToCache(host, uris));
                    deliver(host, requestCode, data);
                });
        launcher[0] = picker;
        picker.launch(mime);
    }

    private ArrayList<String> copyToCache(Activity activity, List<Uri> uris) {
        ArrayList<String> paths = new ArrayList<>();
        ContentResolver resolver = activity.getContentResolver();
        File dir = new File(activity.getCacheDir(), "imagepicker");
        dir.mkdirs();
        for (Uri uri : uris) {
            // The system picker sets no limit, so picks past maxCount are dropped here after
            // choosing, while ImagePicker's own screen stops selection at the limit.
            if (paths.size() >= maxCount) break;
            if (filterGif && "image/gif".equals(resolver.getType(uri))) continue;
            File file = new File(dir, System.currentTimeMillis() + "_" + paths.size() + "_" + uri.getLastPathSegment());
            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } catch (Exception e) {
                continue;
            }
            if (file.length() <= maxSize) paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /** The app reads the picked paths in Activity.onActivityResult, which is protected. */
    private static void deliver(Activity activity, int requestCode, Intent data) {
        try {
            Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onResult.setAccessible(true);
            onResult.invoke(activity, requestCode, Activity.RESULT_OK, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
