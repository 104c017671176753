/*
 * Fragment screen where the user picks log export formats and a destination folder, backed by a
 * LogExportViewModel shared through the host activity. The view model drives the flow through
 * three LiveData streams: the format configuration fills a LogFormatAdapter, a browse request
 * opens a folder picker, and a permission request runs either a rationale check or the system
 * prompt. Picker and permission results come back through launchers registered in the constructor.
 * A chosen folder URI is shown in the path field and sent to the view model. onViewCreated must
 * run before any URI is applied, because setExportUri writes to the field that onViewCreated
 * initialises.
 */
package app.logexport.ui3;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import event.ValueEvent;

import base.BaseFragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Lazy;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import connectivity.ConnectivityUtil;

import quanovex.biz.noservice.R;
import quanovex.biz.noservice.db.types.LogRecord;
import quanovex.biz.noservice.dirpicker.DirectoryPickerActivity;
import quanovex.biz.noservice.log.export.LogExportConfig;
import quanovex.biz.noservice.log.export.LogExportViewModel;

import app.files.AndroidUtils;
import app.files.FileUtils;

import app.core.PermissionUtil;

public final class LogExportFragment extends BaseFragment implements LogFormatAdapter.ExportFormatListener, DialogInterface.OnClickListener {
    public static final Companion Companion = new Companion(null);
    /**
     * Assigned in onViewCreated; if setExportUri runs before then, it throws through
     * throwUninitializedPropertyAccessException.
     */
    private EditText exportPathEditText;
    /**
     * Starts both the system tree picker and DirectoryPickerActivity; every result lands in
     * onDocumentTreeResult.
     */
    private final ActivityResultLauncher<Intent> documentTreeLauncher;
    /**
     * Requests several permissions in one system prompt; the resulting name-to-grant map goes to
     * onPermissionResult.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher;
    private RecyclerView recyclerView;
    /**
     * Resolved on the first getViewModel call from the activity's store and factory, so fragments
     * of the same activity that request it this way get the same instance.
     */
    private final Lazy<LogExportViewModel> viewModel;
    /**
     * Last URI accepted by setExportUri.
     */
    private Uri selectedUri;

    private static final void onDocumentTreeResult(LogExportFragment logExportFragment, ActivityResult result) {
        Uri data;
        // A cancelled pick, or one without a URI, changes nothing.
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        Intent intent = result.getData();
        if (intent == null || (data = intent.getData()) == null) {
            return;
        }
        // From Q on, launchDirectoryPicker uses only the system tree picker, so only those results
        // take a persistable read and write grant here, before setExportUri stores and shows the
        // folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            logExportFragment.requireContext().getContentResolver().takePersistableUriPermission(data, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        logExportFragment.setExportUri(data);
    }

    private final LogExportViewModel getViewModel() {
        return this.viewModel.getValue();
    }

    /**
     * A browse click does not open the picker directly: it goes to the view model, which answers
     * through getBrowseFolderRequest, observed in onViewCreated.
     */
    private static final void onBrowseClicked(LogExportFragment logExportFragment, View view) {
        logExportFragment.getViewModel().onBrowseFolderRequested();
    }

    /**
     * Loads the formats of each new configuration into the adapter; setItems ignores a null list.
     * Returns Unit to satisfy the Function1 wrapper.
     */
    private static final Unit applyConfig(LogFormatAdapter logFormatAdapter, LogExportConfig logExportConfig) {
        logFormatAdapter.setItems(logExportConfig.getFormatTypes());
        return Unit.INSTANCE;
    }

    /**
     * Opens the picker only when the event content equals Boolean.TRUE; null, FALSE or any other
     * value does nothing.
     */
    private static final Unit onBrowseFolderRequest(LogExportFragment logExportFragment, ValueEvent event) {
        if (Intrinsics.areEqual(event.getContent(), Boolean.TRUE)) {
            logExportFragment.launchDirectoryPicker();
        }
        return Unit.INSTANCE;
    }

    /**
     * Walks the permissions in order and stops at the first one that needs a rationale, passing
     * only that one, together with this fragment, to PermissionUtil.requestPermission. The system
     * prompt is then skipped for the whole batch. If no permission needs a rationale, all of them
     * go to permissionLauncher at once, and an empty array is passed on unchanged. Example: for
     * [A, B] where only B needs a rationale, B goes to PermissionUtil and A is not requested now.
     */
    private static final Unit onPermissionRequest(LogExportFragment logExportFragment, String[] permissions) {
        boolean rationaleShown;
        int length = permissions.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                rationaleShown = false;
                break;
            }
            String permission = permissions[i];
            FragmentActivity fragmentActivityRequireActivity = logExportFragment.requireActivity();
            Intrinsics.checkNotNullExpressionValue(fragmentActivityRequireActivity, "requireActivity(...)");
            if (PermissionUtil.shouldShowRationale(fragmentActivityRequireActivity, permission)) {
                FragmentActivity rationaleActivity = logExportFragment.requireActivity();
                Intrinsics.checkNotNullExpressionValue(rationaleActivity, "requireActivity(...)");
                PermissionUtil.requestPermission(rationaleActivity, permission, false, logExportFragment);
                rationaleShown = true;
                break;
            }
            i++;
        }
        if (!rationaleShown) {
            logExportFragment.permissionLauncher.launch(permissions);
        }
        return Unit.INSTANCE;
    }

    /**
     * Forwards the permission names to the view model only when the map is non-empty and every
     * value is true. It counts the false entries and treats the batch as granted when the count is
     * zero. Example: {A=true, B=false} gives a count of 1, so nothing is forwarded and a partial
     * grant is dropped here.
     */
    private static final void onPermissionResult(LogExportFragment logExportFragment, Map permissionSet) {
        if (!permissionSet.isEmpty()) {
            Collection collectionValues = permissionSet.values();
            boolean allGranted = true;
            if (!(collectionValues instanceof Collection) || !collectionValues.isEmpty()) {
                Iterator it = collectionValues.iterator();
                int i = 0;
                while (it.hasNext()) {
                    // throwCountOverflow is reached only if the denied count wraps past
                    // Integer.MAX_VALUE.
                    if (!((Boolean) it.next()).booleanValue() && (i = i + 1) < 0) {
                        CollectionsKt.throwCountOverflow();
                    }
                }
                allGranted = i == 0;
            }
            if (allGranted) {
                LogExportViewModel logExportViewModel = logExportFragment.getViewModel();
                Set setKeySet = permissionSet.keySet();
                logExportViewModel.onPermissionsGranted((String[]) setKeySet.toArray(new String[0]));
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Builds a fragment with no arguments.
         */
        public final LogExportFragment newInstance() {
            return new LogExportFragment();
        }
    }

    /**
     * Sets the layout and wires up the view model and both result launchers.
     * registerForActivityResult runs during construction because AndroidX allows registration only
     * before the fragment is created; a later call throws IllegalStateException.
     */
    public LogExportFragment() {
        super(R.layout.fragment_log_export);
        // The store and the factory both come from the host activity, so the view model outlives
        // this fragment's view.
        this.viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(LogExportViewModel.class), new ViewModelStoreLambda(this), new ActivityViewModelLambda(this));
        ActivityResultLauncher documentTreeResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
            @Override // androidx.activity.result.ActivityResultCallback
            public final void onActivityResult(Object obj) {
                LogExportFragment.onDocumentTreeResult(LogExportFragment.this, (ActivityResult) obj);
            }
        });
        Intrinsics.checkNotNullExpressionValue(documentTreeResultLauncher, "registerForActivityResult(...)");
        this.documentTreeLauncher = documentTreeResultLauncher;
        ActivityResultLauncher permissionResultLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback() {
            @Override // androidx.activity.result.ActivityResultCallback
            public final void onActivityResult(Object obj) {
                LogExportFragment.onPermissionResult(LogExportFragment.this, (Map) obj);
            }
        });
        Intrinsics.checkNotNullExpressionValue(permissionResultLauncher, "registerForActivityResult(...)");
        this.permissionLauncher = permissionResultLauncher;
    }

    /**
     * Applies a chosen folder. It persists access through ConnectivityUtil, remembers the URI,
     * shows the URI's display name in the path field and sends the URI to the view model. A null
     * URI, for example when getDefaultUri returns null, changes nothing.
     */
    private final void setExportUri(Uri uri) {
        EditText editText;
        if (uri == null) {
            return;
        }
        Context contextRequireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(contextRequireContext, "requireContext(...)");
        ConnectivityUtil.persistUriPermission(contextRequireContext, uri);
        this.selectedUri = uri;
        String displayName = FileUtils.getDisplayName(requireContext(), uri);
        EditText pathEditText = this.exportPathEditText;
        if (pathEditText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exportPathEditText");
            editText = null;
        } else {
            editText = pathEditText;
        }
        editText.setText(displayName, TextView.BufferType.EDITABLE);
        // The view model receives the full URI string, not the display name shown in the field.
        getViewModel().setExportPath(uri.toString());
    }

    /**
     * From Q on, opens the system tree picker at the Documents folder of primary external storage;
     * before Q, starts the in-app DirectoryPickerActivity. Both go through documentTreeLauncher,
     * so a result without a data URI in its Intent is ignored by onDocumentTreeResult.
     */
    private final void launchDirectoryPicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
            // The document ID is "primary:" followed by the Documents directory name, built on the
            // external storage documents provider.
            intent.putExtra("android.provider.extra.INITIAL_URI", DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + Environment.DIRECTORY_DOCUMENTS));
            this.documentTreeLauncher.launch(intent);
        } else {
            this.documentTreeLauncher.launch(new Intent(requireContext(), DirectoryPickerActivity.class));
        }
    }

    /**
     * Passes a newly checked format on to the view model.
     */
    @Override // app.logexport.ui3.LogFormatAdapter.ExportFormatListener
    public void onFormatSelected(LogRecord.ExportFormat exportFormatType) {
        Intrinsics.checkNotNullParameter(exportFormatType, "exportFormatType");
        getViewModel().selectExportFormat(exportFormatType);
    }

    /**
     * This fragment is the listener passed to PermissionUtil.requestPermission in
     * onPermissionRequest.
     */
    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        // Only the positive button opens the app settings page,
        // with 1004 as request code; other buttons do nothing here.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            AndroidUtils.openFragmentAppSettings(this, 1004);
        }
    }

    /**
     * Builds the format list and the path field, picks a starting folder and subscribes to the
     * view model. The observers are bound to getViewLifecycleOwner, so they are removed when the
     * view is destroyed and added again on the next onViewCreated, instead of piling up on the
     * fragment's own lifecycle.
     */
    @Override // V4.BaseFragment, androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        Context contextRequireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(contextRequireContext, "requireContext(...)");
        LogFormatAdapter logFormatAdapter = new LogFormatAdapter(contextRequireContext);
        logFormatAdapter.setListener(this);
        this.recyclerView = view.findViewById(R.id.log_export_available_formats);
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            recyclerView = null;
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        RecyclerView recyclerView2 = this.recyclerView;
        if (recyclerView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            recyclerView2 = null;
        }
        recyclerView2.setAdapter(logFormatAdapter);
        this.exportPathEditText = view.findViewById(R.id.log_export_selected_path);
        Button button = view.findViewById(R.id.log_export_browse_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                LogExportFragment.onBrowseClicked(LogExportFragment.this, v);
            }
        });
        // Below Q, or when a document tree picker is available, the start folder is
        // ConnectivityUtil's default URI and browsing stays enabled. Otherwise the browse button
        // is disabled and the public Documents directory is used as a file URI.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || FileUtils.canOpenDocumentTree(requireContext())) {
            Context contextRequireContext2 = requireContext();
            Intrinsics.checkNotNullExpressionValue(contextRequireContext2, "requireContext(...)");
            setExportUri(ConnectivityUtil.getDefaultUri(contextRequireContext2));
        } else {
            button.setEnabled(false);
            File documentsDirectory = FileUtils.getDocumentsDirectory();
            Intrinsics.checkNotNullExpressionValue(documentsDirectory, "getExternalStoragePublicDocumentsDirectory(...)");
            setExportUri(Uri.fromFile(documentsDirectory));
        }
        // Each new configuration replaces the adapter's items, and the formats' selected flags set
        // the checkboxes.
        getViewModel().getConfig().observe(getViewLifecycleOwner(), new FunctionObserver(new Function1() {
            @Override // kotlin.jvm.functions.Function1
            public final Object invoke(Object obj) {
                return LogExportFragment.applyConfig(logFormatAdapter, (LogExportConfig) obj);
            }
        }));
        // A browse click makes a round trip through the view model and comes back here as a
        // ValueEvent.
        getViewModel().getBrowseFolderRequest().observe(getViewLifecycleOwner(), new FunctionObserver(new Function1() {
            @Override // kotlin.jvm.functions.Function1
            public final Object invoke(Object obj) {
                return LogExportFragment.onBrowseFolderRequest(LogExportFragment.this, (ValueEvent) obj);
            }
        }));
        // A permission request arrives as the array of permission names to check.
        getViewModel().getPermissionRequest().observe(getViewLifecycleOwner(), new FunctionObserver(new Function1() {
            @Override // kotlin.jvm.functions.Function1
            public final Object invoke(Object obj) {
                return LogExportFragment.onPermissionRequest(LogExportFragment.this, (String[]) obj);
            }
        }));
    }

    /**
     * Counterpart of onFormatSelected for a format that was unchecked.
     */
    @Override // app.logexport.ui3.LogFormatAdapter.ExportFormatListener
    public void onFormatDeselected(LogRecord.ExportFormat exportFormatType) {
        Intrinsics.checkNotNullParameter(exportFormatType, "exportFormatType");
        getViewModel().unselectExportFormat(exportFormatType);
    }
}
