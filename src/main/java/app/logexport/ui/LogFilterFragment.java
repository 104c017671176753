/*
 * Shows a list of date range filters for log export and passes the user's choice to a view model
 * shared with the host activity. The list is filled from the view model's export config once the
 * view exists. Picking the custom type opens a Material date range picker, and a confirmed
 * selection is written into the current range filter. Cancelling or pressing the negative button
 * returns to the default range. The fragment acts as every listener and re-registers itself on a
 * picker restored after recreation.
 */
package app.logexport.ui;

import androidx.core.util.Pair;

import kotlin.Lazy;
import kotlin.Unit;

import base.BaseFragment;

import filters.DateRangeFilterAdapter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointBackward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import quanovex.biz.noservice.R;
import quanovex.biz.noservice.db.types.LogRecord;
import quanovex.biz.noservice.log.export.LogExportConfig;
import quanovex.biz.noservice.log.export.LogExportViewModel;

public final class LogFilterFragment extends BaseFragment
        implements DateRangeFilterAdapter.Listener, MaterialPickerOnPositiveButtonClickListener,
        DialogInterface.OnCancelListener,
        View.OnClickListener {

    /**
     * newInstance returns a fresh fragment with no arguments.
     */
    public static final Companion factory = new Companion(null);

    private MaterialDatePicker filterDialog;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker d) {
            this();
        }

        public LogFilterFragment newInstance() {
            return new LogFilterFragment();
        }
    }

    /**
     * Scoped to the host activity through the two providers, so the view model is shared with that
     * activity's other fragments. It is resolved on the first getViewModel call.
     */
    private final Lazy logViewModel = FragmentViewModelLazyKt.createViewModelLazy(this,
            Reflection.getOrCreateKotlinClass(LogExportViewModel.class),
            new ActivityStoreProvider(this),
            new ActivityFactoryProvider(this));

    /**
     * Assigned only in onViewCreated. applyDateRange, resetFilter and applyExportConfig
     * dereference it, so they depend on the view having been created.
     */
    private DateRangeFilterAdapter recyclerAdapter;

    public LogFilterFragment() {
        super(R.layout.layout_log_state_filter);
    }

    /**
     * Writes the picker's selection into the view model's current date range filter, using -1 for
     * a missing bound. For example, a pair (1000, 5000) sets start 1000 and end 5000, and a null
     * pair sets both to -1. Nothing happens when the view model has no current range filter.
     */
    public void applyDateRange(Pair input) {
        var rangeFilter = getViewModel().getDateRangeFilter();
        if (rangeFilter != null) {
            Long startMillis = input != null ? (Long) input.first : null;
            rangeFilter.setStartMillis(startMillis != null ? startMillis : -1L);
            Long endMillis = input != null ? (Long) input.second : null;
            rangeFilter.setEndMillis(endMillis != null ? endMillis : -1L);
            recyclerAdapter.updateFilter(rangeFilter);
            getViewModel().selectDateRange(rangeFilter);
        }
    }

    private final LogExportViewModel getViewModel() {
        return (LogExportViewModel)logViewModel.getValue();
    }

    /**
     * Used for both dialog cancel and view clicks: goes back to the default range and shows the
     * config's date range filters.
     */
    private final void resetFilter() {
        getViewModel().selectDefaultDateRange();
        recyclerAdapter.setItems(getViewModel().getDateRangeFilters());
    }

    @Override
    public void onFilterSelected(LogRecord.DateRangeFilter filter) {
        Intrinsics.checkNotNullParameter(filter, "filter");
        getViewModel().selectDateRange(filter);

        // Only the CUSTOM type opens the picker. Other types are handled by the selectDateRange
        // call above alone.
        if (filter.getType() == LogRecord.DateRangeFilter.Type.CUSTOM)
        {
            Pair range = null;

            // Preselects the range already stored on the filter. Otherwise it preselects from the
            // start of this month to today, both in UTC milliseconds.
            if (filter.isCustomRangeSet()) {
                range = new Pair(filter.getStartMillis(), filter.getEndMillis());
            } else {
                range = new Pair(MaterialDatePicker.thisMonthInUtcMilliseconds(), MaterialDatePicker.todayInUtcMilliseconds());
            }

            // DateValidatorPointBackward.now() makes days after today unselectable.
            CalendarConstraints constraints = new CalendarConstraints.Builder()
                    .setValidator(DateValidatorPointBackward.now())
                    .build();

            // This fragment serves as the positive, cancel and negative listener. The negative
            // button arrives through onClick, so both cancelling and declining reset to the
            // default range.
            filterDialog = MaterialDatePicker.Builder.dateRangePicker().setTitleText(R.string.select_date_range)
                    .setSelection(range)
                    .setCalendarConstraints(constraints)
                    .setTheme(R.style.ThemeOverlay_App_MaterialCalendar)
                    .build();
            if (filterDialog != null) {
                filterDialog.addOnPositiveButtonClickListener(this);
            }
            if (filterDialog != null) {
                filterDialog.addOnCancelListener(this);
            }
            if (filterDialog != null) {
                filterDialog.addOnNegativeButtonClickListener(this);
            }
            MaterialDatePicker dialog = filterDialog;
            if (dialog != null){
                // The same tag is used in onViewCreated to find this picker again after
                // recreation.
                dialog.show(getChildFragmentManager(), "FilterFragment_DatePicker");
            }
        }
    }

    @Override
    public void onPositiveButtonClick(Object input) {
        applyDateRange((Pair)input);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        resetFilter();
    }

    @Override
    public void onClick(View v) {
        resetFilter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        // On recreation the shown picker is found again by its tag. Its listeners are cleared and
        // then re-added with this instance, so clicks reach the current fragment and each listener
        // is attached once.
        if (savedInstanceState != null) {
            Object target = getChildFragmentManager().findFragmentByTag("FilterFragment_DatePicker");
            filterDialog = target instanceof MaterialDatePicker ? (MaterialDatePicker)target : null;
            if (filterDialog != null) {
                filterDialog.clearOnPositiveButtonClickListeners();
            }
            if (filterDialog != null) {
                filterDialog.clearOnCancelListeners();
            }
            if (filterDialog != null) {
                filterDialog.clearOnNegativeButtonClickListeners();
            }
            if (filterDialog != null) {
                filterDialog.addOnPositiveButtonClickListener(this);
            }
            if (filterDialog != null) {
                filterDialog.addOnCancelListener(this);
            }
            if (filterDialog != null) {
                filterDialog.addOnNegativeButtonClickListener(this);
            }
        }

        ((TextView)view.findViewById(R.id.txt_list_title)).setText(getString(R.string.select_log_items));

        RecyclerView recyclerView = view.findViewById(R.id.ly_list);
        RecyclerView.LayoutManager linearLayout = new LinearLayoutManager(this.
                requireContext());
        recyclerView.setLayoutManager(linearLayout);

        recyclerAdapter = new DateRangeFilterAdapter(requireContext());
        recyclerAdapter.setListener(this);
        recyclerView.setAdapter(recyclerAdapter);

        // Each config emitted while the view is alive replaces the adapter's items with that
        // config's date range filters. Observing on the view lifecycle stops delivery once the
        // view is destroyed.
        getViewModel().getConfig().observe(getViewLifecycleOwner(), new FunctionObserver(config-> applyExportConfig((LogExportConfig) config)));
    }

    /**
     * Returns Unit to satisfy the Function1 that FunctionObserver wraps.
     */
    private final Unit applyExportConfig(LogExportConfig config) {
        recyclerAdapter.setItems(config.getDateRangeFilters());
        return Unit.INSTANCE;
    }
}
