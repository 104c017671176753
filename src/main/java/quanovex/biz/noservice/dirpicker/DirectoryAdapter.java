/*
 * Shows a list of DirectoryViewData entries as one text row each and reports taps to a single
 * listener. setItems copies the given list into the adapter's own list and redraws.
 * onCreateViewHolder inflates a row whose root view serves as the label, and onBindViewHolder
 * passes each row to bindItem, which fills the label and hooks the row's click to notifyItemClick.
 * The listener is read at tap time, so setClickListener may be called before or after rows are
 * bound.
 */
package quanovex.biz.noservice.dirpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import quanovex.biz.noservice.R;
import quanovex.biz.noservice.dirpicker.data.DirectoryViewData;

public final class DirectoryAdapter extends RecyclerView.Adapter {

    public interface DirectoryClickListener {
        void onItemClick(DirectoryViewData item);
    }

    public final class DirectoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;

        public DirectoryViewHolder(View itemView) {
            super(itemView);
            // The inflated row layout's root must be a TextView, or this cast fails.
            this.nameView = (TextView) itemView;
        }

        public final TextView getNameView() {
            return nameView;
        }
    }

    private final LayoutInflater inflater;
    /**
     * The adapter's own copy of the caller's list; every element must be a DirectoryViewData,
     * since bindItem casts it.
     */
    private final ArrayList items;
    private DirectoryClickListener clickListener;

    public DirectoryAdapter(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList();
    }

    /**
     * A null list clears the adapter to zero rows. Because the list is copied, later changes to
     * the caller's list are not seen until the next call.
     */
    public final void setItems(List list) {
        this.items.clear();
        if (list != null) {
            this.items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void bindItem(DirectoryViewHolder viewHolder, int position) {
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        Object item = this.items.get(position);
        Intrinsics.checkNotNullExpressionValue(item, "get(...)");
        DirectoryViewData directoryViewData = (DirectoryViewData) item;
        TextView nameView = viewHolder.getNameView();
        // The label falls back to the file's name when no user-visible name is set; with both null
        // the row shows no text.
        String userVisibleName = directoryViewData.getUserVisibleName();
        if (userVisibleName == null) {
            File file = directoryViewData.getFile();
            userVisibleName = file != null ? file.getName() : null;
        }
        nameView.setText(userVisibleName);
        // The listener is set again on every bind, so a recycled row always reports the item it
        // now shows.
        viewHolder.itemView.setOnClickListener(view -> notifyItemClick(this, directoryViewData, view));
    }

    private static final void notifyItemClick(DirectoryAdapter directoryAdapter, DirectoryViewData directoryViewData, View view) {
        DirectoryClickListener directoryClickListener = directoryAdapter.clickListener;
        if (directoryClickListener != null) {
            directoryClickListener.onItemClick(directoryViewData);
        }
    }

    @Override
    public DirectoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View childView = this.inflater.inflate(R.layout.dialog_dir_chooser_element, parent, false);
        Intrinsics.checkNotNullExpressionValue(childView, "inflate(...)");
        return new DirectoryViewHolder(childView);
    }

    public final void setClickListener(DirectoryClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates DirectoryViewHolder, so this cast holds for every
        // holder.
        bindItem((DirectoryViewHolder) holder, position);
    }


}
