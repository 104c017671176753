package simlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import quanovex.biz.noservice.R;
import quanovex.biz.noservice.service.SimCardInfo;
import quanovex.biz.noservice.settings.theme.ThemeHelper;

/**
 * The SIM cards the monitoring service watches, one row each (slot, carrier, service state and
 * signal); a tap reports the card to the click listener.
 */
public class SimCardAdapter extends RecyclerView.Adapter<SimCardAdapter.ViewHolder> {
    public interface SimClickListener {
        void onSimClick(SimCardInfo info);
    }

    private final Context context;
    private final ArrayList<SimCardInfo> simCards = new ArrayList<>();
    private SimClickListener clickListener;

    public SimCardAdapter(Context context) {
        this.context = context;
    }

    public void setClickListener(SimClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list never show
     * unnoticed; null leaves the list empty.
     */
    public void setSimCards(ArrayList<SimCardInfo> list) {
        simCards.clear();
        if (list != null) simCards.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        simCards.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Shares item_sim_info with the SIM details rows; the holder needs the ids icon, title,
        // subtitle and subtext in it.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sim_info, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SimCardInfo info = simCards.get(position);
        String carrier = info.getCarrierName();
        // The icon follows the theme at bind time, so a theme change shows only after a rebind.
        holder.icon.setImageResource(info.getIconResource(ThemeHelper.isDarkTheme(context)));
        // With no carrier name (null or empty) the title is the slot label alone; otherwise both
        // go into sim_card_title.
        holder.title.setText(carrier == null || carrier.isEmpty() ? info.getSlotLabel(context)
                : context.getString(R.string.sim_card_title, info.getSlotLabel(context), carrier));
        holder.value.setText(info.getServiceStateText(context));
        holder.hint.setText(info.getSignalSummary());
        // The listener is read at tap time, so one set after binding still gets the tap; with none
        // the tap is ignored. The card passed is the one bound to this row.
        holder.itemView.setOnClickListener(view -> {
            if (clickListener != null) clickListener.onSimClick(info);
        });
    }

    @Override
    public int getItemCount() {
        return simCards.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title, value, hint;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            value = view.findViewById(R.id.subtitle);
            hint = view.findViewById(R.id.subtext);
        }
    }
}
