/*
 * Runs one onboarding step that asks for the notification-posting permission and reports the
 * outcome to the host activity through OnboardingListener.onStepResult with step code 1003. A
 * button click either shows a rationale dialog or starts the system request through an
 * ActivityResult launcher. The grant result, or the dialog choice, is then passed on as a result
 * code. permissionInProgress is kept in the saved instance state. After the fragment is recreated
 * during a request, onViewCreated can then report success at once if the permission is already
 * held, instead of wiring the button again.
 */
package app.onboarding

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import app.core.PermissionUtil
import quanovex.biz.noservice.R

class NotificationPermissionFragment : BaseOnboardingFragment(R.layout.fragment_permission_local) {

    companion object {

        /**
         * The dialog is shown immediately. Both buttons share one listener, which tells them apart
         * by its which argument, and setCancelable(false) means the dialog closes only through a
         * button.
         */
        private fun buildRationaleDialog(
                context: Context,
                listener: DialogInterface.OnClickListener
        ) {
            AlertDialog.Builder(context).apply {
                setTitle(R.string.permission_dialog_title)
                setMessage(R.string.alert_notification)
                setPositiveButton(R.string.enable_floating, listener)
                setNegativeButton(R.string.cancel, listener)
                setCancelable(false)
            }.create().show()
        }
    }

    private var permissionInProgress = false
    private var callback: OnboardingListener? = null
    /**
     * Registered while the property is initialized, before the fragment is created, as
     * registerForActivityResult requires; the lambda receives true when the permission was
     * granted.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            onPermissionResult(it)
        }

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
        // Restored here, before the view exists, so that onViewCreated already sees the flag.
        savedInstanceState?.let {
            permissionInProgress = it.getBoolean("com.sylevel.permission.in.progress")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("com.sylevel.permission.in.progress", permissionInProgress)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Success is reported only when a request was started before recreation and the permission
        // is now held; in every other case, including a pending flag with no grant, the button is
        // wired.
        if (permissionInProgress && PermissionUtil.hasNotificationPermission(requireContext())) {
            callback?.onStepResult(1003, 0)
        } else view.findViewById<Button>(R.id.btn_permission_local)?.setOnClickListener(::onButtonClick)
    }

    private fun onButtonClick(v: View) {
        requestNotificationPermission()
    }

    private fun requestNotificationPermission() {
        if (PermissionUtil.shouldShowRationale(activity as Activity, "android.permission.POST_NOTIFICATIONS"))
            buildRationaleDialog(activity as Activity, ::onRationaleResult)
        else {
            permissionInProgress = true
            permissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
        }
    }

    private fun onRationaleResult(dialog: DialogInterface, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE)
            // The positive button reports 99999 and any other button reports 99998; the system
            // request is not launched from here.
            callback?.onStepResult(1003, 99999)
        else callback?.onStepResult(1003, 99998)
    }

    private fun onPermissionResult(isGranted: Boolean) {
        // The flag is cleared first so that a later recreation does not treat the step as pending.
        // A denial reports 99998, the same code as cancelling the rationale.
        permissionInProgress = false
        callback?.onStepResult(1003, if (isGranted) 0 else 99998)
    }
}
