/*
 * RecyclerView adapter that shows each export format as a row with a checkbox, an icon and a
 * description, and reports check changes to an ExportFormatListener. The fragment feeds it through
 * setItems. A row click flips the format's own selected flag, updates the checkbox and then calls
 * the listener, so the flag on the ExportFormat object and the callbacks stay in step.
 */
package app.logexport.ui3;

import common.EventViewHolder;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import quanovex.biz.noservice.R;
import quanovex.biz.noservice.db.types.LogRecord.ExportFormat;

public final class LogFormatAdapter extends RecyclerView.Adapter<EventViewHolder> {
    /**
     * Rows in display order; toggleFormat changes these ExportFormat objects in place.
     */
    private final ArrayList<ExportFormat> items;
    /**
     * May be null; a toggle then still flips the flag and the checkbox but reports to no one.
     */
    private ExportFormatListener listener;
    private final LayoutInflater inflater;
    private final Resources resources;

    /**
     * Flips the flag first, then sets the checkbox from the new flag and calls onFormatSelected or
     * onFormatDeselected to match it. Example: an unselected format becomes selected, the box is
     * checked and onFormatSelected is called.
     */
    private static final void toggleFormat(ExportFormat logExportFormat, EventViewHolder eventViewHolder, LogFormatAdapter logFormatAdapter, View view) {
        logExportFormat.setSelected(!logExportFormat.isSelected());
        eventViewHolder.getCheckBox().setChecked(logExportFormat.isSelected());
        if (logExportFormat.isSelected()) {
            ExportFormatListener listener = logFormatAdapter.listener;
            if (listener != null) {
                listener.onFormatSelected(logExportFormat);
                return;
            }
            return;
        }
        ExportFormatListener listener = logFormatAdapter.listener;
        if (listener != null) {
            listener.onFormatDeselected(logExportFormat);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.items.size();
    }

    public LogFormatAdapter(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.resources = context.getResources();

    }

    /**
     * Binds the text, check state, icon and description from the resource IDs of the format's
     * type. A new click listener is set on each bind and captures this position's format, so a
     * recycled holder toggles the format it now shows, not the one it showed first.
     */
    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(EventViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        final ExportFormat logExportFormat = this.items.get(position);
        Intrinsics.checkNotNullExpressionValue(logExportFormat, "get(...)");
        holder.getCheckBox().setText(this.resources.getString(logExportFormat.getType().getNameResId()));
        holder.getCheckBox().setChecked(logExportFormat.isSelected());
        holder.getIconView().setImageResource(logExportFormat.getType().getIconResId());
        holder.getLabelView().setText(this.resources.getString(logExportFormat.getType().getDescriptionResId()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                LogFormatAdapter.toggleFormat(logExportFormat, holder, LogFormatAdapter.this, view);
            }
        });
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        View view = this.inflater.inflate(R.layout.item_log_export_format, parent, false);
        Intrinsics.checkNotNull(view);
        return new EventViewHolder(view);
    }

    public final void setItems(List<ExportFormat> list) {
        // Null leaves the current items. Otherwise they are replaced by the list's elements, which
        // are shared, not copied, and the rows are redrawn.
        if (list != null) {
            this.items.clear();
            this.items.addAll(list);
            notifyDataSetChanged();
        }
    }

    public final void setListener(ExportFormatListener listener) {
        this.listener = listener;
    }

    /**
     * Called by toggleFormat after the flag has already changed.
     */
    public interface ExportFormatListener {
        void onFormatDeselected(ExportFormat exportFormatType);

        void onFormatSelected(ExportFormat exportFormatType);
    }
}
