/*
 * Shows where logs were exported and which files were exported, and lets the user open, share or
 * finish. onAttach keeps the host as a DoneListener. onViewCreated then reads the saved
 * LogExportConfig and the saved file list and hands that list to a LogExportAdapter. The adapter
 * reports row clicks back here by position, and onOpenFile and onShareFile look that position up
 * in the same list. The Done button is wired in every case, but the folder text, the copy button
 * and the list are filled only when a config was saved.
 */
package app.logexport.ui2;

import app.files.AndroidUtils;
import app.files.FileUtils;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import quanovex.biz.noservice.R;
import quanovex.biz.noservice.log.export.ExportFileList;
import quanovex.biz.noservice.log.export.LogExportConfig;
import quanovex.biz.noservice.log.export.LogExportFile;

import base.BaseFragment;

/**
 * Fragment - List of exported files.
 */
public final class ExportedFilesFragment extends BaseFragment implements LogExportAdapter.ItemActionListener {
	private DoneListener listener;
	private ArrayList exportFiles;

	public ExportedFilesFragment() {
		super(R.layout.fragment_log_export_finish);
	}

	@Override
	public void onAttach(Context context) {
		Intrinsics.checkNotNullParameter(context, "context");
		super.onAttach(context);
		// A host that doesn't implement DoneListener leaves this null, and the Done button then
		// does nothing.
		listener = context instanceof DoneListener ? (DoneListener) context : null;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		Intrinsics.checkNotNullParameter(view, "view");
		super.onViewCreated(view, savedInstanceState);
		LogExportConfig config = LogExportConfig.CREATOR.loadFromPreferences(requireContext());
		if (config != null) {
			// target folder
			Uri exportFolderUri = config.getExportDirUri();
			if (exportFolderUri != null) {
				String folderPath = FileUtils.getDisplayName(this.requireContext(), exportFolderUri);
				((AppCompatTextView) view.findViewById(R.id.text_export_folder)).setText(folderPath);
				View copyPathButton = view.findViewById(R.id.button_copy_path);
				// The copy button is null-checked, so a layout without it still works.
				if (copyPathButton != null) {
					copyPathButton.setOnClickListener(v -> onCopyPathToClipboard(folderPath, this, v));
				}
			}
			// exported files
			this.exportFiles = ExportFileList.Companion.load(requireContext());

			// - recyclerview
			LogExportAdapter logExportAdapter = new LogExportAdapter(requireContext(), exportFiles);
			logExportAdapter.setListener(this);

			RecyclerView exportFilesRecyclerView = view.findViewById(R.id.ly_list);
			exportFilesRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
			exportFilesRecyclerView.setAdapter(logExportAdapter);
		}

		// done button
		Button doneButton = view.findViewById(R.id.button_done);
		doneButton.setOnClickListener(v -> onDone(this, v));
	}

	@Override
	public void onOpenFile(int position) {
		// getOrNull returns null for an out-of-range position instead of throwing. For example,
		// position 3 in a three-item list lands in the share_error_no_data toast.
		LogExportFile fileInfo = (LogExportFile) CollectionsKt.getOrNull(exportFiles, position);
		if (fileInfo != null) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri fileUri = fileInfo.getUri();
			Intrinsics.checkNotNull(fileUri);
			// A file: URI is rebuilt through FileUtils.getFileUri from its path before another app
			// receives it. Any other URI is passed on unchanged.
			if (FileUtils.isFileUri(fileUri)) {
				fileUri = FileUtils.getFileUri(requireContext(), FileUtils.getFilePath(fileInfo.getUri()));
			}
			intent.setData(fileUri);
			// The grant flag lets the receiving app read the URI for this view request.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// When no installed app can view the file, a toast names the file's type instead of
			// starting an activity that would fail.
			if (intent.resolveActivity(requireActivity().getPackageManager()) != null) {
				startActivity(intent);
			} else {
				AndroidUtils.showToast(getContext(), getString(R.string.export_no_app_to_open_file, getString(fileInfo.getFileType().getNameResId())), false);
			}
		} else {
			AndroidUtils.showToast(getContext(), getString(R.string.share_error_no_data), false);
		}
	}

	@Override
	public void onShareFile(int position) {
		LogExportFile fileInfo = (LogExportFile) CollectionsKt.getOrNull(exportFiles, position);
		if (fileInfo != null) {
			String fileName = fileInfo.getFileName();
			Uri fileUri = fileInfo.getUri();
			Intrinsics.checkNotNull(fileUri);
			if (FileUtils.isFileUri(fileUri)) {
				fileUri = FileUtils.getFileUri(requireContext(), FileUtils.getFilePath(fileInfo.getUri()));
			}

			// The subject is the formatted subject line, a newline, and then the app URL.
			String subject = getString(R.string.export_share_subject, getString(R.string.app_name)) + "\n" + getString(R.string.app_url);
			AndroidUtils.shareFile(getContext(), fileName, subject, getString(R.string.export_share_text), null, getString(R.string.export_share_chooser_title), fileUri);
		} else {
			AndroidUtils.showToast(getContext(), getString(R.string.share_error_no_data), false);
		}
	}

	/**
	 * Used as the Done click handler; the clicked view is ignored and the listener is read at
	 * click time.
	 */
	private static final void onDone(ExportedFilesFragment fragment, View view) {
		DoneListener listener = fragment.listener;
		if (listener != null) {
			listener.onDoneClicked();
		}
	}

	private static final void onCopyPathToClipboard(String folderPath, ExportedFilesFragment fragment, View view) {
		// The guard skips the clipboard copy and the toast when the folder name is null.
		if (folderPath == null) {
			return;
		}
		AndroidUtils.copyToClipboard(fragment.requireContext(), folderPath);
		AndroidUtils.showToast(fragment.requireContext(), fragment.getString(R.string.copied_to_clipboard), true);
	}

	public interface DoneListener {
		void onDoneClicked();
	}

	/**
	 * The private constructor leaves FACTORY as the only instance. newInstance takes no arguments
	 * because the fragment reads its data from preferences.
	 */
	public final static class Factory {
		private Factory() {}

		public final ExportedFilesFragment newInstance() {
			return new ExportedFilesFragment();
		}
	}

	public static final Factory FACTORY = new Factory();
}
