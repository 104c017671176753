package app.core;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationRequest;

/** The request used for an event's location fix, and the presenter of the onboarding location prompt. */
public final class LocationRequestFactory {
    private LocationRequestFactory() {
    }

    /**
     * A request with the library's default settings; nothing is configured here.
     */
    public static LocationRequest create() {
        return LocationRequest.create();
    }

    /** Requests of the location prompt page: the permission dialog, then the app's settings page. */
    private static final int REQUEST_LOCATION = 1010;
    /**
     * A distinct code, so handleActivityResult ignores results meant for other requests.
     */
    private static final int REQUEST_SETTINGS = 1011;

    private Fragment fragment;
    private LocationPromptView view;

    /** The location prompt page's presenter: asks for location access and reports the outcome to the page. */
    public LocationRequestFactory(Fragment fragment, LocationPromptView view) {
        this.fragment = fragment;
        this.view = view;
    }

    /**
     * Swaps in a new page, e.g. after the fragment's view is recreated.
     */
    public void attachView(LocationPromptView view) {
        this.view = view;
    }

    /** A permission already held needs no prompt. */
    public void requestLocationPermission() {
        if (PermissionUtil.hasLocationPermission(fragment.requireContext())) {
            view.onPermissionSkipped();
            return;
        }
        view.showProgress();
        // The answer arrives in the fragment's onRequestPermissionsResult, which must forward it
        // to handlePermissionResult. Progress stays shown until then.
        fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
    }

    public void handlePermissionResult(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_LOCATION) return;
        view.hideProgress();
        if (grantResults.length == 0) { // the request was interrupted
            view.onAlarmsSkipped();
            return;
        }
        // One grant is enough: coarse access alone, without fine, counts as allowed.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                view.onAlarmsAllowed();
                return;
            }
        }
        // After a refusal, true means the dialog may still be shown again later.
        if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            view.onPermissionDenied();
        } else { // "don't ask again": only the app's settings page can grant it now
            fragment.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + fragment.requireContext().getPackageName())), REQUEST_SETTINGS);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode) {
        if (requestCode != REQUEST_SETTINGS) return;
        // The settings page reports no useful result, so resultCode is ignored and the permission
        // is checked again.
        if (PermissionUtil.hasLocationPermission(fragment.requireContext())) view.onAlarmsAllowed();
        else view.onAlarmsSkipped();
    }

    public interface LocationPromptView {
        void showProgress();

        void hideProgress();

        void onAlarmsSkipped();

        void onAlarmsAllowed();

        void onPermissionSkipped();

        void onPermissionDenied();
    }
}
