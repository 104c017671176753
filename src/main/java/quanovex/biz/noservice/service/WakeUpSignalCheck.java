/*
 * Runs the shared subscription helper in wake-up-check mode and adds nothing else.
 */
package quanovex.biz.noservice.service;

import android.content.Context;

public class WakeUpSignalCheck extends AbstractSignalSubscriptionHelper {
    WakeUpSignalCheck(Context context) {
        super(context, ServiceStateListener.LaunchMode.WAKE_UP_CHECK);
    }

}
