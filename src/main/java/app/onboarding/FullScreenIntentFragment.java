/*
 * Shows an onboarding page that asks the user to allow full-screen intents for this app. The grant
 * button opens the system settings screen for that permission through an activity-result launcher.
 * When the user returns, the permission is checked again, and only if it is granted is the host
 * told, with step 1006 and result 0. The settings button reports the same step with result -1 and
 * opens nothing. The host is picked up in onAttach and must implement OnboardingListener, or both
 * outcomes are dropped.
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

public final class FullScreenIntentFragment extends BaseOnboardingFragment {

   /**
    * Host callback set in onAttach; it stays null when the host does not implement
    * OnboardingListener, so every report checks for null first.
    */
   private OnboardingListener listener;
    /**
     * Registered in the constructor because AndroidX only lets a fragment register result
     * callbacks before it is created; each grant click reuses this launcher.
     */
    private final ActivityResultLauncher permissionLauncher;

    public FullScreenIntentFragment() {
        super(R.layout.fragment_full_screen_intent);
        final ActivityResultLauncher launcher =
                this.registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        (result) -> {
                            // Runs after the settings screen closes, whatever result code it
                            // returns.
                            onPermissionResult(this, result);
                        });
        Intrinsics.checkNotNullExpressionValue(launcher, "registerForActivityResult(...)");
        this.permissionLauncher = launcher;
    }

    /**
     * Sends a settings request scoped to this app by a package: URI built from the context's
     * package name; the outcome arrives at onPermissionResult.
     */
    private static final void onGrantClick(FullScreenIntentFragment fragment, View view) {
        Intent intent = new Intent();
        intent.setAction("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT");
        intent.setData(Uri.parse("package:" + fragment.requireContext().getPackageName()));
        fragment.permissionLauncher.launch(intent);
    }

    /**
     * Reports step 1006 with result -1 straight to the host, without opening settings or checking
     * the permission.
     */
    private static final void onSettingsClick(FullScreenIntentFragment fragment, View view) {
        OnboardingListener listener = fragment.listener;
        if (listener != null) {
            listener.onStepResult(1006, -1);
        }

    }

    /**
     * Ignores the ActivityResult and asks PermissionUtil for the real state, because the user can
     * come back from settings with or without changing it; if the permission is still missing,
     * nothing is reported.
     */
    private static final void onPermissionResult(FullScreenIntentFragment fragment, ActivityResult result) {
        Context context = fragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
        if (PermissionUtil.canUseFullScreenIntent(context)) {
            OnboardingListener listener = fragment.listener;
            if (listener != null) {
                listener.onStepResult(1006, 0);
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        OnboardingListener listener;
        // The hosting context, normally the activity, becomes the listener only when it implements
        // OnboardingListener.
        if (context instanceof OnboardingListener) {
            listener = (OnboardingListener)context;
        } else {
            listener = null;
        }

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
        // A null language takes the English illustration directly, the same one used for any
        // unmatched language.
        if (language == null) {
            imageRes = R.drawable.full_screen_intent_en;
        } else {
            selectImage: {
                // Each case value is the String hash of the code tested below it; equals then
                // confirms the match, because different strings can share a hash.
                switch(language.hashCode()) {
                    case 3141:
                        if (language.equals("bg")) {
                            imageRes = R.drawable.full_screen_intent_bg;
                            break selectImage;
                        }
                        // This plain break only leaves the switch, so a string with a matching
                        // hash but different text still reaches the fallback at the end of the
                        // block.
                        break;
                    case 3651:
                        if (language.equals("ru")) {
                            imageRes = R.drawable.full_screen_intent_ru;
                            break selectImage;
                        }
                        break;
                    case 3710:
                        if (language.equals("tr")) {
                            imageRes = R.drawable.full_screen_intent_tr;
                            break selectImage;
                        }
                }

                // Reached for every language other than bg, ru and tr, for example de.
                imageRes = R.drawable.full_screen_intent_en;
            }
        }

        imageView.setImageResource(imageRes);
        TextView textView = view.findViewById(R.id.subtext);
        // The text view and buttons are null-checked, so a layout without them still shows the
        // rest of the page.
        if (textView != null) {
            // The message resource takes the app name as its format argument and is then parsed as
            // HTML, so its markup shows as styled text.
            textView.setText(AndroidUtils.parseHtml(this.getString(R.string.msg_full_screen_intent, this.getString(R.string.app_name))));
        }

        Button grantButton = view.findViewById(R.id.button_grant);
        if (grantButton != null) {
            grantButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The click is routed to onGrantClick with this fragment, which uses the
                    // launcher created in the constructor.
                    onGrantClick(FullScreenIntentFragment.this, it);
                }
            });
        }

        Button settingsButton = view.findViewById(R.id.button_settings);
        if (settingsButton != null) {
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    onSettingsClick(FullScreenIntentFragment.this, it);
                }
            });
        }

    }
}
