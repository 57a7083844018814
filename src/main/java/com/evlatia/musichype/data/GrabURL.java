/*
 * Downloads an image from a URL in the background and sets it on an ImageView on the main thread.
 * A failed download leaves the view as it was.
 */
package com.evlatia.musichype.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.evlatia.musichype.utils.CommonLog;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at the URL given to execute() and shows it in the view.
 */
public class GrabURL extends AsyncTask<String, Void, Void> {
    private static final String CLASSTAG = GrabURL.class.getSimpleName();

    private final ImageView mImageView;
    private Bitmap mBitmap;

    public GrabURL(ImageView imageView) {
        mImageView = imageView;
    }

    @Override
    protected Void doInBackground(String... urls) {
        try (InputStream in = new URL(urls[0]).openStream()) {
            // decodeStream returns null for data it cannot decode, which onPostExecute then treats
            // like a failed download.
            mBitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            CommonLog.e(CLASSTAG, "Image download failed: " + e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (mBitmap != null) {
            mImageView.setImageBitmap(mBitmap);
        }
    }
}
