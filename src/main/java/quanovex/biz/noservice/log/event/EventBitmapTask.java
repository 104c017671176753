/*
 * Renders an event marker image off the main thread. It draws the given icon on top and, below it,
 * a banner with a small tinted event icon, the record's message, its date and time, latitude,
 * longitude and an app title, all clipped to a rounded rectangle. The constructor prepares paints
 * and the date format on the calling thread. execute runs renderEvent in the background, and
 * onPostExecute hands the bitmap to the callback through notifyResult.
 */
package quanovex.biz.noservice.log.event;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import util.DateFormatFactory;

import app.files.DateFormats;

import java.lang.ref.WeakReference;
import java.text.DateFormat;

import quanovex.biz.noservice.R;
import quanovex.biz.noservice.db.types.LogRecord;

class EventBitmapTask extends AsyncTask<Void, Void, Bitmap> {
    /**
     * Held weakly so a pending task does not keep the context alive; if the context has been
     * collected, renderEvent returns null and the callback gets null.
     */
    private final WeakReference<Context> contextRef;
    private final Bitmap icon;
    private final Paint maskPaint;
    private final Paint titlePaint;
    private final Paint subtitlePaint;
    private final Paint detailPaint;
    private final DateFormat dateFormat;
    private final LogRecord record;
    private BitmapResultCallback callback;

    interface BitmapResultCallback {
        void onResult(Bitmap bmp);
    }

    EventBitmapTask(Context context, Bitmap icon, LogRecord record) {
        this.contextRef = new WeakReference<>(context);
        this.icon = icon;
        this.record = record;

        Resources res = context.getResources();
        Typeface typefaceLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
        int detailTextColor = ResourcesCompat.getColor(res, R.color.secondaryTextColor, null);

        titlePaint = new Paint();
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(res.getDimensionPixelSize(R.dimen.mapEventTextSizeTitle));
        titlePaint.setAntiAlias(true);

        subtitlePaint = new Paint();
        subtitlePaint.setColor(detailTextColor);
        subtitlePaint.setTextSize(res.getDimensionPixelSize(R.dimen.mapEventTextSizeSubtitle));
        subtitlePaint.setTypeface(typefaceLight);
        subtitlePaint.setAntiAlias(true);

        detailPaint = new Paint();
        detailPaint.setColor(detailTextColor);
        detailPaint.setTextSize(res.getDimensionPixelSize(R.dimen.mapEventTextSizeDetail));
        detailPaint.setTypeface(typefaceLight);
        detailPaint.setAntiAlias(true);

        dateFormat = DateFormats.getDateTimeFormat(context, DateFormat.MEDIUM, DateFormat.MEDIUM);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Only the mask's alpha matters when it is combined, so this colour has no visible effect.
        maskPaint.setColor(Color.RED);
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        return renderEvent(voids);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        notifyResult(result);
    }

    void setCallback(BitmapResultCallback callback) {
        this.callback = callback;
    }

    protected Bitmap renderEvent(Void... voids) {
        Context context = contextRef.get();
        if (null == context) {
            return null;
        }
        Resources res = context.getResources();
        final int mapEventCornerRadius = res.getDimensionPixelSize(R.dimen.mapEventCornerRadius);
        final int mapEventBannerHeight = res.getDimensionPixelSize(R.dimen.mapEventBannerHeight);
        final int mapEventBannerPadding = res.getDimensionPixelSize(R.dimen.mapEventBannerPadding);
        final int mapEventBannerTopSpacing = res.getDimensionPixelSize(R.dimen.mapEventBannerSpacingTop);
        final int mapEventBannerTitleSpacing = res.getDimensionPixelSize(R.dimen.mapEventTextSpacingTop);
        final int mapEventBannerDetailSpacing = res.getDimensionPixelSize(R.dimen.mapEventDetailSpacingTop);
        final int canvasWidth = icon.getWidth();
        // The output is as wide as the icon and taller by the banner height; for example, a 100 by
        // 120 icon with a 60 pixel banner gives 100 by 180.
        final int canvasHeight = icon.getHeight() + mapEventBannerHeight;

        // create canvas
        Bitmap canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, icon.getConfig());
        Canvas bannerCanvas = new Canvas(canvasBitmap);
        final int bannerColor = ResourcesCompat.getColor(res, R.color.markerEventBannerColor, null);
        bannerCanvas.drawColor(bannerColor);

        // main icon
        bannerCanvas.drawBitmap(icon, 0, 0, null);

        // small icon
        Drawable eventIcon = ResourcesCompat.getDrawable(res, DateFormatFactory.getIconResId(record.getEventType() == 6 ? 999 : record.getEventType()), null);
        // Without a drawable, only the banner colour and the main icon are drawn, because all the
        // text below sits inside this block.
        if (null != eventIcon) {
            // mutate gives this drawable its own state, so the white tint does not change other
            // users of the same resource.
            eventIcon = eventIcon.mutate();
            DrawableCompat.setTint(eventIcon, Color.WHITE);
            final int w = eventIcon.getIntrinsicWidth();
            final int h = eventIcon.getIntrinsicHeight();
            // restoreToCount undoes the translate, so later text positions are measured from the
            // bitmap origin.
            int saveCount = bannerCanvas.save();

            eventIcon.setBounds(0, 0, w, h);
            bannerCanvas.translate(mapEventBannerPadding, icon.getHeight() + mapEventBannerTopSpacing);
            eventIcon.draw(bannerCanvas);

            bannerCanvas.restoreToCount(saveCount);

            // title
            String text = record.getMessage();
            Rect textBounds = new Rect();
            titlePaint.getTextBounds(text, 0, text.length(), textBounds);
            // Baseline that centres the title on the small icon: (descent + ascent) / 2 is
            // negative and lifts the baseline by half the text height. With icon height 100, top
            // spacing 8, small icon height 24, descent 5 and ascent -19, this gives 100 + 8 + 12 -
            // 7 = 113, then 115 after the quarter spacing.
            int center = icon.getHeight() + mapEventBannerTopSpacing + h / 2 + (int) ((titlePaint.descent() + titlePaint.ascent()) / 2);
            center += mapEventBannerTopSpacing / 4;
            // Text starts one padding right of the small icon, which itself sits one padding from
            // the left edge.
            bannerCanvas.drawText(text, w + mapEventBannerPadding + mapEventBannerPadding, center, titlePaint);

            // date-time
            long dt = record.getTimestamp();
            // DateFormat.format takes the boxed long as milliseconds since the epoch.
            text = dateFormat.format(dt);
            Rect dateBounds = new Rect();
            subtitlePaint.getTextBounds(text, 0, text.length(), dateBounds);
            // Each next baseline adds the previous line's bound height, the same half-height
            // offset and a spacing. The longitude line repeats the step below the latitude line
            // using the date's bounds.
            center = center + textBounds.height() + (int) ((titlePaint.descent() + titlePaint.ascent()) / 2) + mapEventBannerTitleSpacing;
            bannerCanvas.drawText(text, w + mapEventBannerPadding + mapEventBannerPadding, center, subtitlePaint);

            // lat text
            center = center + dateBounds.height() + (int) ((subtitlePaint.descent() + subtitlePaint.ascent()) / 2) + mapEventBannerDetailSpacing;
            String coordText = res.getString(R.string.eventText_latitude, record.getLatitude());
            bannerCanvas.drawText(coordText, w + mapEventBannerPadding + mapEventBannerPadding, center, subtitlePaint);

            // lon text
            center = center + dateBounds.height() + (int) ((subtitlePaint.descent() + subtitlePaint.ascent()) / 2) + mapEventBannerDetailSpacing;
            coordText = res.getString(R.string.eventText_longitude, record.getLongitude());
            bannerCanvas.drawText(coordText, w + mapEventBannerPadding + mapEventBannerPadding, center, subtitlePaint);

            // app title in the lower right corner
            String appTitle = res.getString(R.string.markerTitle, res.getString(R.string.gpsTracking_appTitle));
            Rect appTitleBounds = new Rect();
            detailPaint.getTextBounds(appTitle, 0, appTitle.length(), appTitleBounds);
            // Right-aligned one padding from the right edge and one top spacing above the bottom.
            bannerCanvas.drawText(appTitle, icon.getWidth() - appTitleBounds.width() - mapEventBannerPadding, canvasHeight - mapEventBannerTopSpacing, detailPaint);
        }

        // round rect mask
        Bitmap maskBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(maskBitmap);
        RectF rect = new RectF(0, 0, canvasWidth, canvasHeight);
        maskCanvas.drawRoundRect(rect, mapEventCornerRadius, mapEventCornerRadius, maskPaint);

        // combine both layers
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        Bitmap resultBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas combinedCanvas = new Canvas(resultBitmap);
        combinedCanvas.drawBitmap(canvasBitmap, 0, 0, null);
        combinedCanvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
        return resultBitmap;
    }

    protected void notifyResult(Bitmap bitmap) {
        // Runs on the main thread after the background work. The callback is read here, so one set
        // after this point is never called.
        super.onPostExecute(bitmap);
        BitmapResultCallback callback = this.callback;
        if (null != callback) {
            callback.onResult(bitmap);
        }
    }
}
