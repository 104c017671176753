/*
 * A screen where the user picks which log event types to export. Its view model comes from the
 * activity's ViewModelStore and factory through the two supplier classes, so it is scoped to the
 * activity. onViewCreated builds the adapter, attaches it to the list, and observes the view
 * model's config. Each config that arrives pushes its event list into the adapter. Checkbox
 * toggles come back through the listener methods and are forwarded to the view model's select and
 * unselect calls.
 */
package app.ui.export;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import quanovex.biz.noservice.R;
import quanovex.biz.noservice.db.types.LogRecord;
import quanovex.biz.noservice.log.export.LogExportConfig;
import quanovex.biz.noservice.log.export.LogExportViewModel;

public final class ExportLogFragment extends BaseFragment implements ExportEventAdapter.ExportEventListener {
    public static final Companion Companion = new Companion(null);
    /**
     * Resolved on the first getViewModel call; the suppliers call requireActivity, so that first
     * call must come while the fragment is attached.
     */
    private final Lazy viewModel;

    private RecyclerView recyclerView;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final ExportLogFragment newInstance() {
            return new ExportLogFragment();
        }

        private Companion() {
        }
    }

    public ExportLogFragment() {
        super(R.layout.fragment_log_export_events);

        // The store and factory both come from the host activity, so this fragment gets the
        // activity-scoped instance of LogExportViewModel.
        viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(LogExportViewModel.class), new ViewModelStoreSupplier(this), new ViewModelFactorySupplier(this));
    }

    private final LogExportViewModel getViewModel() {
        return (LogExportViewModel) viewModel.getValue();
    }

    /**
     * Returns Unit because it serves as the body of a Kotlin Function1 callback.
     */
    private static final Unit applyConfig(ExportEventAdapter adapter, LogExportConfig config) {
        adapter.setEvents(config.getEvents());
        return Unit.INSTANCE;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.title)).setText(getString(R.string.export_select_events));

        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
        ExportEventAdapter adapter = new ExportEventAdapter(requireContext);
        // The fragment is registered as listener before any rows exist, so the first toggle
        // already reaches the view model.
        adapter.setListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.ly_list);
        this.recyclerView = recyclerView;
        // If the layout has no ly_list view, this throws an UninitializedPropertyAccessException
        // naming recyclerView, instead of failing later with a NullPointerException.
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
        recyclerView2.setAdapter(adapter);


        LiveData data = getViewModel().getConfig();
        // Observing with the view's lifecycle ends the observation when the view is destroyed, so
        // recreating the view does not stack duplicate observers.
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        final Function1 callback = config -> ExportLogFragment.applyConfig(adapter, (LogExportConfig) config);
        // Once the view is started, LiveData delivers any value it already holds, so the list
        // fills without waiting for a new change.
        data.observe(viewLifecycleOwner, new ConfigObserver(callback));
    }

    @Override
    public void onEventSelected(LogRecord.ExportEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // The adapter has already flipped this event's flag; the view model receives the same
        // object.
        getViewModel().selectExportEvent(event);
    }

    @Override
    public void onEventDeselected(LogRecord.ExportEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        getViewModel().unselectExportEvent(event);
    }
}
