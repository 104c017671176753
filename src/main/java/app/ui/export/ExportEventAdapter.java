/*
 * A RecyclerView adapter that shows export events as checkbox rows. setEvents replaces the
 * adapter's own list and redraws it. bindEvent fills each row's icon, note, title and check state,
 * and installs a click handler. The handler flips the event's selected flag in place, syncs the
 * checkbox, and reports the new state to the optional listener.
 */
package app.ui.export;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import common.EventViewHolder;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import quanovex.biz.noservice.R;
import quanovex.biz.noservice.db.types.LogRecord;

import util.DateFormatFactory;

public final class ExportEventAdapter extends RecyclerView.Adapter {
    public interface ExportEventListener {
        void onEventSelected(LogRecord.ExportEvent event);
        void onEventDeselected(LogRecord.ExportEvent event);
    }

    /**
     * Filled only by setEvents with references to the caller's ExportEvent objects, so toggling a
     * row changes those same objects.
     */
    private final ArrayList events;
    /**
     * May be null; toggles still flip the event and the checkbox, but nobody is told.
     */
    private ExportEventListener listener;

    private final LayoutInflater inflater;

    private final Resources resources;

    /**
     * The flag is flipped first and the checkbox is then set from the new value, so the listener
     * receives the event already in its new state.
     */
    private static final void toggleEvent(LogRecord.ExportEvent event, EventViewHolder holder, ExportEventAdapter adapter, View view) {
        event.setSelected(!event.isSelected());

        holder.getCheckBox().setChecked(event.isSelected());
        if (event.isSelected()) {
            ExportEventListener listener = adapter.listener;
            if (listener != null)
                listener.onEventSelected(event);
        } else {
            ExportEventListener listener = adapter.listener;
            if (listener != null)
                listener.onEventDeselected(event);
        }
    }

    public ExportEventAdapter(Context context) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        events = new ArrayList();
    }

    public void bindEvent(EventViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // position must lie in 0 to getItemCount()-1, or ArrayList.get throws.
        Object objGet = events.get(position);
        Intrinsics.checkNotNullExpressionValue(objGet, "get(...)");
        LogRecord.ExportEvent event = (LogRecord.ExportEvent)objGet;
        // SIGNAL_LOW and DEVICE_POWER_OFF use fixed ids instead of their own
        int eventId = event.getEventType() == LogRecord.EventType.SIGNAL_LOW ? 999 : (event.getEventType() == LogRecord.EventType.DEVICE_POWER_OFF ? 1000 : event.getEventType().getCode());
        // The id chosen above is passed to DateFormatFactory.getIconResId to pick the row icon.
        holder.getIconView().setImageResource(DateFormatFactory.getIconResId(eventId));
        LogRecord.EventType type = event.getEventType();
        // Only these five types set the flag; they show a note saying they are not included in the
        // PDF.
        boolean isPower = false;
        if (type != null) {
            switch (type) {
                case DEVICE_POWER_OFF:
                case SERVICE_STOP_LOW_BATTERY:
                case SERVICE_STOP_OS_KILL:
                case DEVICE_WAKE_UP:
                case INFO:
                    isPower = true;
                    break;
                default:
                    break;
            }
        }
        if (isPower) {
            holder.getLabelView().setText(resources.getString(R.string.export_not_included_in_pdf));
            holder.getLabelView().setVisibility(View.VISIBLE);
        } else {
            // A row that does not need the note hides it with GONE, so a recycled row never keeps
            // another type's note or its space.
            holder.getLabelView().setVisibility(View.GONE);
        }

        // Only the SERVICE_STOP_OS_KILL title receives the app name as a format argument; other
        // titles are used as they are.
        if (eventId == LogRecord.EventType.SERVICE_STOP_OS_KILL.getCode())
            holder.getCheckBox().setText(resources.getString(event.getEventType().getTitleRes(), resources.getString(R.string.app_name)));
        else
            holder.getCheckBox().setText(resources.getString(event.getEventType().getTitleRes()));
        // Resetting the check state on every bind keeps a recycled row from showing the previous
        // event's state.
        holder.getCheckBox().setChecked(event.isSelected());

        // Each bind replaces the click handler, and it captures the event object rather than the
        // position, so a click always toggles the event now shown in this row.
        holder.itemView.setOnClickListener(view -> toggleEvent(event, holder, this, view));
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because the RecyclerView attaches rows itself; the parent only
        // supplies the layout parameters.
        View view = inflater.inflate(R.layout.item_log_export_event, parent, false);
        Intrinsics.checkNotNull(view);

        return new EventViewHolder(view);
    }

    /**
     * Null leaves the current list untouched; otherwise the RecyclerView redraws the new list.
     */
    public final void setEvents(ArrayList<LogRecord.ExportEvent> events) {
        if (events == null)
            return;
        this.events.clear();
        // The contents are copied, so later changes to the passed list do not reach the adapter
        // until setEvents is called again; notifyDataSetChanged then rebinds every row.
        this.events.addAll(events);
        notifyDataSetChanged();
    }

    public final void setListener(ExportEventListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only EventViewHolder instances.
        bindEvent((EventViewHolder) holder, position);
    }
}
