/*
 * Opens a system chooser that offers a gallery pick alongside a camera capture, then turns the
 * result passed to submit into files and reports each one. On a new thread, deliver collects the
 * returned content URIs up to maxCount, or falls back to the camera's bitmap, and writes each to a
 * file in the storage directory; process then reads its bounds, optionally writes a sampled
 * thumbnail and calls the listener. filePath is shared between choose and deliver, so a manager
 * rebuilt after the host is recreated gets it back through reinitialize before submit. The
 * listener has to be set before a result is submitted.
 */
package com.selronor.component.imagechooser.api;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick images from the gallery or take one with the camera, then copies each into
 * the {@link ImageChooserConfig} storage path, makes a thumbnail (longest side at most 480 px)
 * and reports it to the listener from a background thread.
 */
public class ImageChooserManager {

    private static final int THUMBNAIL_SIZE = 480;

    private final Fragment fragment;
    private final int requestCode;
    private final boolean createThumbnails;
    private ImageChooserListener listener;
    /**
     * The camera target path from choose; deliver writes the camera bitmap here only when the
     * result carries no URI.
     */
    private String filePath;
    /**
     * Caps how many picked URIs are kept; unlimited until choose sets it.
     */
    private int maxCount = Integer.MAX_VALUE;

    public ImageChooserManager(Fragment fragment, int requestCode) {
        this(fragment, requestCode, true);
    }

    /**
     * @param createThumbnails false reports each original file as its own thumbnail
     */
    public ImageChooserManager(Fragment fragment, int requestCode, boolean createThumbnails) {
        this.fragment = fragment;
        this.requestCode = requestCode;
        this.createThumbnails = createThumbnails;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the chooser of the gallery (up to max images) and the camera. Returns the path the
     * camera picture will be written to; a rebuilt manager gets it back through
     * {@link #reinitialize(String)}.
     */
    public String choose(int max) {
        maxCount = max;
        // The name is based on the current time in milliseconds, so two calls in the same
        // millisecond get the same path.
        filePath = new File(getDirectory(fragment.getActivity()), "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // Multiple selection is requested only for a limit above 1; deliver still trims to the
        // limit if more come back.
        if (max > 1) {
            gallery.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Intent chooser = Intent.createChooser(gallery, "选择图片");
        // The capture intent is offered in the same chooser as the gallery apps and carries no
        // output extra.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        fragment.startActivityForResult(chooser, requestCode);
        return filePath;
    }

    public void reinitialize(String path) {
        filePath = path;
    }

    /**
     * Hands on the result of the chooser opened with this manager's request code.
     */
    public void submit(int requestCode, Intent data) {
        // Results with other request codes are ignored, so a host can pass all of its results
        // here.
        if (requestCode != this.requestCode) {
            return;
        }
        // Taken before the thread starts, so the worker never touches the fragment.
        Context context = fragment.getActivity().getApplicationContext();
        // Copying and decoding run off the main thread, and every listener call made in deliver
        // and process comes from this thread.
        new Thread(() -> deliver(context, data)).start();
    }

    private void deliver(Context context, Intent data) {
        try {
            List<Uri> uris = new ArrayList<>();
            ClipData clipData = data != null ? data.getClipData() : null;
            if (clipData != null) {
                // Multiple picks arrive as ClipData and items past maxCount are dropped, e.g. a
                // limit of 3 with 5 picked keeps the first 3.
                for (int i = 0; i < clipData.getItemCount() && uris.size() < maxCount; i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data != null && data.getData() != null) {
                uris.add(data.getData());
            }
            if (uris.isEmpty()) {
                // The camera without an output file answers with the picture itself.
                Bitmap photo = data != null ? (Bitmap) data.getParcelableExtra("data") : null;
                // With neither a URI nor a bitmap, for instance when data is null, only the error
                // callback runs.
                if (photo == null) {
                    listener.onImageChooseError("no image chosen");
                    return;
                }
                try (OutputStream out = new FileOutputStream(filePath)) {
                    // Written as JPEG at quality 90 to the path reserved by choose or
                    // reinitialize.
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                // uris is empty on this path, so the copy loop below does nothing.
                process(context, filePath);
            }
            for (int i = 0; i < uris.size(); i++) {
                // Each name combines the time and the index, so several picks copied in one
                // millisecond still get distinct files.
                File file = new File(getDirectory(context), "IMG_" + System.currentTimeMillis() + "_" + i + ".jpg");
                try (InputStream in = context.getContentResolver().openInputStream(uris.get(i));
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns no more bytes.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                process(context, file.getAbsolutePath());
            }
        } catch (IOException e) {
            // One failure stops the remaining items; images processed before it have already been
            // reported.
            listener.onImageChooseError(e.getMessage());
        }
    }

    private void process(Context context, String path) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // A file the decoder cannot read yields no positive width, so it is reported as an error
        // and no image is delivered for it.
        if (bounds.outWidth <= 0) {
            listener.onImageChooseError("not an image: " + path);
            return;
        }
        ChosenImage image = new ChosenImage();
        image.filePathOriginal = path;
        image.mediaWidth = String.valueOf(bounds.outWidth);
        image.mediaHeight = String.valueOf(bounds.outHeight);
        // Defaults to the original file, which is what the listener gets when thumbnails are off.
        image.fileThumbnail = path;
        if (createThumbnails) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size until the longest side divided by it is at most 480, e.g.
            // 4000x3000 stops at 16 (4000, 2000, 1000, 500, then 250), giving a thumbnail of about
            // 250x187.
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > THUMBNAIL_SIZE) {
                options.inSampleSize *= 2;
            }
            // The THUMB_ prefix keeps it apart from the original in the same directory, and the
            // same source name overwrites its earlier thumbnail.
            File thumbnail = new File(getDirectory(context), "THUMB_" + new File(path).getName());
            try (OutputStream out = new FileOutputStream(thumbnail)) {
                BitmapFactory.decodeFile(path, options).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            image.fileThumbnail = thumbnail.getAbsolutePath();
        }
        // isOriginal is true exactly when no thumbnail was written.
        listener.onImageChosen(image, !createThumbnails);
    }

    private static File getDirectory(Context context) {
        String path = ImageChooserConfig.getStoragePath();
        // Falls back to the app's cache directory when no storage path was configured.
        File directory = path != null ? new File(path) : context.getCacheDir();
        // Creates missing directories; if that fails, opening a file there throws the IOException
        // that deliver reports.
        directory.mkdirs();
        return directory;
    }
}
