/*
 * Presents the onboarding page that asks for permission to schedule exact alarms. Its single
 * button sends the system request screen for this package through an activity-result launcher.
 * When the user comes back, PermissionUtil is asked again, and only a granted permission is
 * reported to the host as step 1005 with result 0. There is no skip button here, and a refusal
 * reports nothing. The host becomes the listener in onAttach when it implements
 * OnboardingListener.
 */
package app.onboarding;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.core.PermissionUtil;
import app.files.AndroidUtils;
import kotlin.jvm.internal.Intrinsics;
import quanovex.biz.noservice.R;

public final class RequestExactAlarmFragment extends BaseOnboardingFragment {

   /**
    * Null unless the attached context implements OnboardingListener; the result callback checks it
    * before use.
    */
   private OnboardingListener listener;
    /**
     * Created in the constructor because AndroidX forbids registering for activity results after
     * the fragment has been created.
     */
    private final ActivityResultLauncher permissionLauncher;

    public RequestExactAlarmFragment() {
        super(R.layout.fragment_request_exact_alarm);
        final ActivityResultLauncher launcher =
                this.registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        (result) -> {
                            onPermissionResult(this, result);
                        });
        Intrinsics.checkNotNullExpressionValue(launcher, "registerForActivityResult(...)");
        this.permissionLauncher = launcher;
    }

    /**
     * Builds a request to the exact-alarm settings screen for this app only, with a package: URI
     * taken from the context's package name; the result goes to onPermissionResult.
     */
    private static final void onRequestExactAlarmClick(RequestExactAlarmFragment fragment, View view) {
        Intent intent = new Intent();
        intent.setAction("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
        intent.setData(Uri.parse("package:" + fragment.requireContext().getPackageName()));
        fragment.permissionLauncher.launch(intent);
    }

    /**
     * The result code is not consulted; the permission is checked again, because coming back from
     * settings says nothing about whether the user allowed it.
     */
    private static final void onPermissionResult(RequestExactAlarmFragment fragment, ActivityResult result) {
        Context context = fragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
        if (PermissionUtil.canScheduleExactAlarms(context)) {
            OnboardingListener listener = fragment.listener;
            if (listener != null) {
                listener.onStepResult(1005, 0);
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        OnboardingListener listener;
        if (context instanceof OnboardingListener) {
            listener = (OnboardingListener)context;
        } else {
            listener = null;
        }

        // Replaced on every attach, so a new host after recreation receives later reports.
        this.listener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        ImageView imageView = view.findViewById(R.id.image_file_type);
        String language = AndroidUtils.getDeviceLanguage(this.requireContext());
        // Pick the illustration for the app language, falling back to the default one.
        int imageRes;
        // A null language from getDeviceLanguage selects the English drawable without entering the
        // switch.
        if (language == null) {
            imageRes = R.drawable.exact_alarm_en;
        } else {
            selectImage: {
                // Switching on hashCode narrows the choice to one candidate; the equals call rules
                // out another string with the same hash.
                switch(language.hashCode()) {
                    case 3141:
                        if (language.equals("bg")) {
                            imageRes = R.drawable.exact_alarm_bg;
                            break selectImage;
                        }
                        // Leaves only the switch and drops to the fallback assignment after it.
                        break;
                    case 3651:
                        if (language.equals("ru")) {
                            imageRes = R.drawable.exact_alarm_ru;
                            break selectImage;
                        }
                        break;
                    case 3710:
                        if (language.equals("tr")) {
                            imageRes = R.drawable.exact_alarm_tr;
                            break selectImage;
                        }
                }

                // Fallback for any language without its own drawable, for example fr.
                imageRes = R.drawable.exact_alarm_en;
            }
        }

        imageView.setImageResource(imageRes);
        TextView textView = view.findViewById(R.id.subtext);
        if (textView != null) {
            // app_name is put into the message before HTML parsing, so tags in each translation
            // render as formatting.
            textView.setText(AndroidUtils.parseHtml(this.getString(R.string.msg_schedule_exact_alarm, this.getString(R.string.app_name))));
        }

        Button button = view.findViewById(R.id.button_allow);
        // If the layout has no allow button, the page still shows but cannot start the request.
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    onRequestExactAlarmClick(RequestExactAlarmFragment.this, it);
                }
            });
        }

    }
}
