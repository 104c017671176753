package quanovex.biz.noservice.siminfo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import quanovex.biz.noservice.R;

/**
 * Rows of the SIM details: icon, title, value and an optional hint; a warning value is shown in the
 * warning colour. Tapping the hint of a dial row (type 2) asks the listener to open the dialer.
 */
class SimInfoAdapter extends BaseAdapter {
    interface OnDialRequestListener {
        void onDialRequest(int index);
    }

    private final Context context;
    private final ArrayList<SimInfoItem> items;
    private OnDialRequestListener dialRequestListener;

    SimInfoAdapter(Context context, ArrayList<SimInfoItem> items) {
        this.context = context;
        this.items = items;
    }

    void setOnDialRequestListener(OnDialRequestListener listener) {
        this.dialRequestListener = listener;
    }

    /**
     * Returns the adapter's own list, not a copy; changes made through it show only after
     * notifyDataSetChanged.
     */
    ArrayList<SimInfoItem> getItems() {
        return items;
    }

    /** Shows a new signal reading in the signal row (type 1). */
    void updateSignal(int level, int dbm) {
        for (SimInfoItem item : items) {
            // Every type-1 row gets the reading. The redraw below runs even when no such row
            // exists.
            if (item.getType() == 1) item.setValue(context.getString(R.string.siminfo_signal_reading, level, dbm));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SimInfoItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_sim_info, parent, false);
        SimInfoItem item = items.get(position);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(item.getIconRes());
        ((TextView) view.findViewById(R.id.title)).setText(item.getTitle());
        TextView value = view.findViewById(R.id.subtitle);
        value.setText(item.getValue());
        // The colour is set on every bind for the same reason: a recycled warning row would
        // otherwise stay in the warning colour.
        value.setTextColor(ContextCompat.getColor(context, item.isWarning() ? R.color.sim_info_warning : R.color.sim_info_value));
        TextView hint = view.findViewById(R.id.subtext);
        hint.setText(item.getHint());
        // A null or empty hint is hidden with GONE, so the row takes no space for it.
        hint.setVisibility(TextUtils.isEmpty(item.getHint()) ? View.GONE : View.VISIBLE);
        // Set or cleared on every bind, since rows are recycled: a reused row from a dial row
        // would otherwise keep dialing. A listener set after binding takes effect on the next
        // redraw.
        hint.setOnClickListener(item.getType() == 2 && dialRequestListener != null
                ? v -> dialRequestListener.onDialRequest(position) : null);
        return view;
    }
}
