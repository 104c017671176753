/*
 * Runs the onboarding step for phone-state permissions with step code 1001, using the fragment's
 * requestPermissions and onRequestPermissionsResult pair rather than an ActivityResult launcher.
 * On API 26 and later, READ_PHONE_NUMBERS is requested together with READ_PHONE_STATE, but the
 * rationale check looks only at READ_PHONE_STATE. Results go to the host's OnboardingListener.
 * permissionInProgress survives recreation through the saved instance state, so onViewCreated can
 * report 0 directly when the permission was granted while the fragment was being rebuilt.
 */
package app.onboarding

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import app.core.PermissionUtil
import quanovex.biz.noservice.R

class PhonePermissionFragment : BaseOnboardingFragment(R.layout.fragment_permission_location) {

    companion object {

        private fun buildRationaleDialog(
                context: Context,
                listener: DialogInterface.OnClickListener
        ) {
            AlertDialog.Builder(context).apply {
                setTitle(R.string.permission_dialog_title)
                setMessage(R.string.alert_phone)
                setPositiveButton(R.string.enable_phone, listener)
                setNegativeButton(R.string.cancel, listener)
                setCancelable(false)
            }.create().show()
        }
    }

    private var permissionInProgress = false
    private var callback: OnboardingListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement OnboardingListener.
        callback = context as OnboardingListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        savedInstanceState?.let {
            // Restored before the view exists so that onViewCreated sees the flag.
            permissionInProgress = it.getBoolean("com.sylevel.permission.in.progress")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the code used by requestPhonePermissions is handled; results for other codes are
        // ignored.
        if (requestCode != 1001) return
        // Empty arrays mean the request was interrupted
        if (permissions.isEmpty() && grantResults.isEmpty()) {
            // Both paths clear the flag and then report 0 if PermissionUtil says the phone
            // permission is held, otherwise 99998.
            if (permissionInProgress) {
                permissionInProgress = false
                if (PermissionUtil.hasPhonePermission(requireContext())) {
                    callback?.onStepResult(requestCode, 0)
                    return
                }
            }
            permissionInProgress = false
            if (PermissionUtil.hasPhonePermission(requireContext()))
                callback?.onStepResult(requestCode, 0)
            else callback?.onStepResult(requestCode, 99998)
        } else {
            permissionInProgress = false
            // Index 0 is READ_PHONE_STATE in both arrays built by requestPhonePermissions, so the
            // READ_PHONE_NUMBERS result is not forwarded. For example, state granted and numbers
            // denied reports PERMISSION_GRANTED (0), while state denied reports PERMISSION_DENIED
            // (-1).
            callback?.onStepResult(requestCode, grantResults[0])
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("com.sylevel.permission.in.progress", permissionInProgress)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a request pending before recreation, combined with a held permission, skips the
        // button; a pending flag without the permission wires the button again.
        if (permissionInProgress && PermissionUtil.hasPhonePermission(requireContext()))
            callback?.onStepResult(1001, 0)
        else view.findViewById<Button>(R.id.btn_permission_location)?.setOnClickListener(::onButtonClick)
    }

    private fun onButtonClick(v: View) {
        requestPhonePermissions()
    }

    private fun requestPhonePermissions() {
        // Build.VERSION_CODES.O is API 26; READ_PHONE_NUMBERS is requested only from that level
        // on.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            arrayOf("android.permission.READ_PHONE_STATE", "android.permission.READ_PHONE_NUMBERS")
        else arrayOf("android.permission.READ_PHONE_STATE")
        if (PermissionUtil.shouldShowRationale(activity as Activity, "android.permission.READ_PHONE_STATE"))
            buildRationaleDialog(activity as Activity, ::onRationaleResult)
        else {
            // Set before the request so that, if the activity is recreated while the system dialog
            // is showing, the saved state still marks the request as pending.
            permissionInProgress = true
            requestPermissions(permissions, 1001)
        }
    }

    private fun onRationaleResult(dialog: DialogInterface, which: Int) {
        // The positive button reports 99999 and any other button reports 99998; no system request
        // is made from the dialog.
        if (which == DialogInterface.BUTTON_POSITIVE)
            callback?.onStepResult(1001, 99999)
        else callback?.onStepResult(1001, 99998)
    }
}
