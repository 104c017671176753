package common;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quanovex.biz.noservice.R;

/**
 * Row of the export wizard's lists: an icon, a checkable title and a secondary label.
 */
public class EventViewHolder extends RecyclerView.ViewHolder {
    private final CheckedTextView checkBox;
    private final ImageView iconView;
    private final TextView labelView;

    /**
     * Views are looked up once here so binding a recycled row needs no lookups.
     */
    public EventViewHolder(View itemView) {
        super(itemView);
        // findViewById gives null if the row layout lacks the id; the getters then return null.
        checkBox = itemView.findViewById(R.id.checkbox);
        iconView = itemView.findViewById(R.id.icon);
        labelView = itemView.findViewById(R.id.label);
    }

    public CheckedTextView getCheckBox() {
        return checkBox;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getLabelView() {
        return labelView;
    }
}
