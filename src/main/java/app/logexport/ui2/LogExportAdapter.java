/*
 * Binds a list of LogExportFile entries to rows that show a type icon and a name-and-type label. A
 * tap on a row and a tap on its share button each pass through a ThrottledClickListener and reach
 * ItemActionListener as a position. The fragment implements that listener and looks the position
 * up in the same list it gave this adapter.
 */
package app.logexport.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import quanovex.biz.noservice.R;
import quanovex.biz.noservice.log.export.LogExportFile;

import ui.ThrottledClickListener;

/**
 * Adapter for the recyclerview
 */
public final class LogExportAdapter extends RecyclerView.Adapter {
	/**
	 * This is the caller's own list object, assigned as given, so the caller and the adapter index
	 * the same entries.
	 */
	private final ArrayList exportFiles;
	private final LayoutInflater inflater;

	private Context context;

	private ItemActionListener listener;

	/**
	 * Looks up the icon, name and share views once per inflated row, so binding doesn't search the
	 * view tree again.
	 */
	public final class ExportViewHolder extends RecyclerView.ViewHolder {
		private final ImageView iconView;
		private final AppCompatTextView nameView;
		private final ImageButton shareButton;

		public ExportViewHolder(View itemView) {
			super(itemView);
			Intrinsics.checkNotNullParameter(itemView, "itemView");
			View iconImageView = itemView.findViewById(R.id.image_file_type);
			// Throws at once if the row layout lacks one of the three ids, rather than failing
			// later when the row is bound.
			Intrinsics.checkNotNullExpressionValue(iconImageView, "findViewById(...)");
			this.iconView = (ImageView) iconImageView;
			View nameTextView = itemView.findViewById(R.id.text_file_name);
			Intrinsics.checkNotNullExpressionValue(nameTextView, "findViewById(...)");
			this.nameView = (AppCompatTextView) nameTextView;
			View shareButtonView = itemView.findViewById(R.id.image_button_share);
			Intrinsics.checkNotNullExpressionValue(shareButtonView, "findViewById(...)");
			this.shareButton = (ImageButton) shareButtonView;
		}

		public final ImageButton getShareButton() {
			return shareButton;
		}

		public final ImageView getIconView() {
			return iconView;
		}

		public final AppCompatTextView getNameView() {
			return nameView;
		}
	}

	public LogExportAdapter(Context context, ArrayList exportFiles) {
		super();
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(exportFiles, "exportFiles");
		this.context = context;
		this.exportFiles = exportFiles;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Pass listener
	 */
	public final void setListener(ItemActionListener listener) {
		// May be set or replaced at any time, because the click handlers read the field when
		// clicked. While it is null, clicks are ignored.
		this.listener = listener;
	}

    @Override
	public ExportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Intrinsics.checkNotNullParameter(parent, "parent");
		// attachToRoot is false because RecyclerView attaches the row itself.
		View view = this.inflater.inflate(R.layout.item_log_export_file, parent, false);
		Intrinsics.checkNotNull(view);
		return new ExportViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only ever creates ExportViewHolder.
		bindItem((ExportViewHolder) holder, position);
	}

	/** @noinspection DataFlowIssue*/
    public void bindItem(ExportViewHolder holder, final int position) {
		Intrinsics.checkNotNullParameter(holder, "holder");
		Object item = exportFiles.get(position);
		Intrinsics.checkNotNullExpressionValue(item, "get(...)");
		LogExportFile exportFile = (LogExportFile) item;

		holder.getIconView().setImageResource(exportFile.getFileType().getIconResId());
		// The label combines the file name with the enum constant name of its type.
		holder.getNameView().setText(context.getString(R.string.export_file_name_format, exportFile.getFileName(), exportFile.getFileType().name()));

		// The position is captured at bind time, so a row rebound for another entry gets new
		// handlers carrying its new position.
		holder.itemView.setOnClickListener(new ThrottledClickListener(v -> onOpenClick(this, position, v), 1000));
		holder.getShareButton().setOnClickListener(new ThrottledClickListener(v -> onShareClick(this, position, v), 1000));
	}

	private static final void onOpenClick(LogExportAdapter logExportAdapter, int position, View view) {
		ItemActionListener listener = logExportAdapter.listener;
		if (listener != null) {
			listener.onOpenFile(position);
		}
	}

	private static final void onShareClick(LogExportAdapter logExportAdapter, int position, View view) {
		ItemActionListener listener = logExportAdapter.listener;
		if (listener != null) {
			listener.onShareFile(position);
		}
	}

	@Override
	public int getItemCount() {
		return exportFiles.size();
	}

	public interface ItemActionListener {
		void onOpenFile(int position);
		void onShareFile(int position);
	}
}
