/*
 * Handles the location permission page. Yes hands the request to a LocationRequestFactory
 * presenter, and No reports a denial straight to the host. The presenter answers through the
 * LocationPromptView methods below, which close the wait dialog and forward to the host's
 * Callbacks. Activity and permission results are routed into the presenter. The host must
 * implement Callbacks, because onAttach casts the context.
 */
package quanovex.biz.noservice.onboarding;

import ui.DialogUtils;

import kotlin.Lazy;
import kotlin.LazyKt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.core.LocationRequestFactory;
import app.onboarding.BaseOnboardingFragment;

import quanovex.biz.noservice.R;

public final class PermissionDialogFragment extends BaseOnboardingFragment implements LocationRequestFactory.LocationPromptView {

    public interface Callbacks {
        void onLocationDenied();
        void onAlarmsSkipped();
        void onAlarmsAllowed();
    }

    private Callbacks listener;
    private AlertDialog progressDialog;

    /**
     * Built on the first getValue call and then reused. The fragment is passed as both constructor
     * arguments.
     */
    private final Lazy<LocationRequestFactory> presenter = LazyKt.lazy(() -> new LocationRequestFactory(this, this));

    public PermissionDialogFragment() {
        super(R.layout.layout_onboarding_permission_dialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded unfiltered; the presenter sorts them by request code.
        presenter.getValue().handleActivityResult(requestCode, resultCode);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        presenter.getValue().attachView(this);
        // Throws ClassCastException if the host does not implement Callbacks, so every listener
        // null check below only covers calls made before attach.
        listener = (Callbacks) context;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        presenter.getValue().handlePermissionResult(requestCode, grantResults);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new dialog is built for each view. It cannot be cancelled by back or an outside touch,
        // so only the presenter's callbacks close it.
        progressDialog = DialogUtils.createMessageDialog(requireContext(), getString(R.string.msg_please_wait));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Button btnYes = view.findViewById(R.id.btnYes);
        // Either button may be missing from the layout; that button then simply has no action.
        if (btnYes != null) {
            btnYes.setOnClickListener(v -> onAllowClick(v));
        }
        Button btnNo = view.findViewById(R.id.btnNo);
        if (btnNo != null) {
            btnNo.setOnClickListener(v -> onSkipClick(v));
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog belongs to this view; a new view makes its own.
        dismissProgress();
        super.onDestroyView();
    }

    private void onAllowClick(View v) {
        getPresenter().requestLocationPermission();
    }

    private void onSkipClick(View v) {
        if (listener != null) {
            listener.onLocationDenied();
        }
    }

    private LocationRequestFactory getPresenter() {
        return presenter.getValue();
    }

    @Override
    public void showProgress() {
        // Depends on onViewCreated having built the dialog; earlier calls would hit a null field.
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        dismissProgress();
    }

    private void dismissProgress() {
        // The isShowing check makes this callable repeatedly, for example by a callback and then
        // by onDestroyView.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onAlarmsSkipped() {
        dismissProgress();
        if (listener != null) {
            listener.onAlarmsSkipped();
        }
    }

    @Override
    public void onAlarmsAllowed() {
        dismissProgress();
        if (listener != null) {
            listener.onAlarmsAllowed();
        }
    }

    @Override
    public void onPermissionSkipped() {
        dismissProgress();
        if (listener != null) {
            listener.onAlarmsAllowed();
        }
    }

    @Override
    public void onPermissionDenied() {
        // Ends up in the same host path as the No button: tracking off, page marked shown, pager
        // advanced, denial logged.
        dismissProgress();
        if (listener != null) {
            listener.onLocationDenied();
        }
    }
}
