package filters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import common.EventViewHolder;
import quanovex.biz.noservice.R;
import quanovex.biz.noservice.db.types.LogRecord.DateRangeFilter;

/**
 * The date ranges as single-choice rows; a tap reports the range to the listener. A custom range
 * shows its chosen days.
 */
public class DateRangeFilterAdapter extends RecyclerView.Adapter<EventViewHolder> {
    public interface Listener {
        void onFilterSelected(DateRangeFilter filter);
    }

    private final Context context;
    private final ArrayList<DateRangeFilter> items = new ArrayList<>();
    private Listener listener;

    public DateRangeFilterAdapter(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<DateRangeFilter> filters) {
        // A null list keeps the current items unchanged.
        if (filters == null) return;
        items.clear();
        items.addAll(filters);
        notifyDataSetChanged();
    }

    /** Shows the new days of the list's entry of the same type. */
    public void updateFilter(DateRangeFilter filter) {
        // Every entry of that type is replaced, not only the first.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == filter.getType()) {
                items.set(i, filter);
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EventViewHolder(LayoutInflater.from(context).inflate(R.layout.export_wizard_item, parent, false));
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        DateRangeFilter filter = items.get(position);
        // The label array is indexed by the type's ordinal, so it must follow the enum's order.
        holder.getCheckBox().setText(context.getResources().getStringArray(R.array.date_range_filters)[filter.getType().ordinal()]);
        holder.getCheckBox().setChecked(filter.isSelected());
        holder.getIconView().setVisibility(View.GONE);
        if (filter.getType() == DateRangeFilter.Type.CUSTOM && filter.isCustomRangeSet()) {
            java.text.DateFormat format = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM);
            // Formatted in UTC rather than the device zone, so the days shown don't shift with the
            // phone's time zone.
            format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            holder.getLabelView().setText(context.getString(R.string.date_range_days,
                    format.format(filter.getStartMillis()), format.format(filter.getEndMillis())));
        } else {
            // Holders are reused, so the label is cleared here; otherwise another row's days could
            // stay visible.
            holder.getLabelView().setText(null);
        }
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onFilterSelected(filter);
            // Every row is rebound after the listener runs, so the check marks show whatever
            // selection it changed.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
