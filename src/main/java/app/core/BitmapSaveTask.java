/*
 * Saves a bitmap to a file path off the main thread and reports the outcome to an optional
 * listener on the main thread. doInBackground hands off to saveBitmap, which returns the path or
 * null, and onPostExecute passes that value to deliverResult, which picks onSuccess or onError.
 * The error field is written during the background phase and read in deliverResult. The listener
 * must be set before the task finishes, or the result is dropped.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.files.FileUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class BitmapSaveTask extends AsyncTask<Void, Void, String> {

    private final WeakReference contextRef;
    private final String path;
    private final Bitmap bitmap;
    private final Bitmap.CompressFormat format;
    private BitmapSaveTask.ResultListener listener;
    /**
     * Stays null when the save is skipped because the context was collected, so onError can then
     * receive null.
     */
    private String error;

    public BitmapSaveTask(Context context, String path, Bitmap bitmap, Bitmap.CompressFormat format) {
        this.contextRef = new WeakReference<>(context);
        this.path = path;
        this.bitmap = bitmap;
        this.format = format;
    }

    /**
     * Returns null after an IOException, keeping its message for onError.
     */
    protected String saveBitmap(Void... args) {
        // A collected context yields null, which reaches onError.
        if(contextRef.get() == null) {
            return null;
        }
        try {
            FileUtils.saveBitmap(path, bitmap, format);
        } catch (IOException e) {
            error = e.getLocalizedMessage();
            return null;
        }
        return path;
    }

    protected void deliverResult(String path) {
        super.onPostExecute(path);
        if(listener != null) {
            if (path == null) listener.onError(error);
            else listener.onSuccess(path);
        }
    }

    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... args) {
        return saveBitmap(args);
    }

    @Override
    protected void onPostExecute(String path) {
        deliverResult(path);
    }

    public interface ResultListener {
        void onSuccess(String path);
        void onError(String errorMessage);
    }
}
