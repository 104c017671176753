/*
 * Runs a feedback form screen configured by a FeedbackProperties parcel stored in the fragment
 * arguments, with a contact field, a message field, an optional toolbar with a send action, and
 * privacy policy text. Typing flows into FeedbackViewModel, which holds contact and message
 * through a SavedStateHandle. The fragment observes the view model's error, progress and status
 * LiveData to show field errors, a progress dialog and result dialogs. A host may set a
 * FeedbackCallback to supply a rating and hear about confirmation and dismissal. Instances should
 * come from Companion.create so the arguments carry the properties that onViewCreated reads.
 */
package feedback.ui;

import quanovex.biz.noservice.R;

import kotlin.Unit;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModelProvider;

import com.sylevel.feedback.ui.feedback.data.FeedbackProperties;
import com.sylevel.feedback.ui.feedback.data.FeedbackStatusViewData;

import factory.ViewModelFactory;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import text.TextWatcherAdapter;

import util.KeyboardHelper;
import util.TextLinkHelper;

public final class FeedbackFragment extends Fragment {

    /**
     * Single holder of the factory method, reached as FeedbackFragment.companion.create(...).
     */
    public static final Companion companion = new Companion(null);
    /**
     * Set in onViewCreated from the arguments and then read by submit to send the form.
     */
    private FeedbackProperties feedbackProperties;
    /**
     * Assigned in onViewCreated, which the fragment lifecycle runs before onResume and
     * onSaveInstanceState use it.
     */
    private FeedbackViewModel viewModel;
    /**
     * Optional host hook; when null, submit sends a null rating and navigation or success
     * confirmation do nothing.
     */
    private FeedbackCallback callback;
    /**
     * Built anew for each view in onViewCreated and shown or hidden by the progress observer.
     */
    private AlertDialog progressDialog;

    public static final class Companion {
        private Companion() {}

        /**
         * Creates the arguments bundle if none exists, then stores the properties under the key
         * that onViewCreated reads back.
         */
        public final FeedbackFragment create(FeedbackProperties feedbackProperties) {
            Intrinsics.checkNotNullParameter(feedbackProperties, "feedbackProperties");
            FeedbackFragment fragment = new FeedbackFragment();
            if (fragment.getArguments() == null) {
                fragment.setArguments(new Bundle());
            }
            Bundle bundle = fragment.getArguments();
            if (bundle != null) {
                bundle.putParcelable("com.sylevel.feedback.properties", feedbackProperties);
            }
            return fragment;
        }

        public /* default constructor marker */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public final void setCallback(FeedbackCallback callback) {
        this.callback = callback;
    }

    /**
     * Passes false so the inflated layout is not attached here; the fragment manager adds the
     * returned view to the container.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    public void onResume() {
        super.onResume();
        // When the view model reports the flow is over, shows a dialog that cannot be cancelled,
        // so its OK button, which finishes the host activity, is the only way out.
        if (viewModel.shouldFinish()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setTitle(R.string.finished_title);
            builder.setMessage(R.string.finished_message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, (dialog, which) -> closeActivity(this, dialog, which));
            builder.create().show();
        }
    }

    public void onDestroyView() {
        // The dialog belongs to this view; a new view makes its own and shows it while sending.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroyView();
    }

    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        // Lets the view model store its state each time the fragment state is saved, after the
        // superclass has saved its own.
        viewModel.saveState();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        FeedbackProperties properties;
        // API 33 and later use the typed getParcelable overload; older versions use the untyped
        // one. Without arguments the view is left unconfigured.
        if (Build.VERSION.SDK_INT >= 33) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                properties = arguments.getParcelable("com.sylevel.feedback.properties", FeedbackProperties.class);
            } else {
                return;
            }
        } else {
            Bundle arguments = getArguments();
            if (arguments != null) {
                properties = arguments.getParcelable("com.sylevel.feedback.properties");
            } else {
                return;
            }
        }
        // A null parcel also leaves the view unconfigured and no view model is created.
        if (properties != null) {
            feedbackProperties = properties;
            LinearLayout rootView = view.findViewById(R.id.container);
            rootView.setPadding(feedbackProperties.getPaddingLeft(), feedbackProperties.getPaddingTop(), feedbackProperties.getPaddingRight(), feedbackProperties.getPaddingBottom());
            Toolbar toolbar = view.findViewById(R.id.toolbar);
            if (feedbackProperties.isToolbarShown()) {
                toolbar.setNavigationIcon(R.drawable.ic_navigation);
                toolbar.setNavigationOnClickListener(v -> onNavigationClick(this, v));
                // Adds the send item in code with the id action_send, the id the menu listener
                // below matches.
                MenuItem menuItem = toolbar.getMenu().add(0, R.id.action_send, 0, R.string.send);
                menuItem.setIcon(R.drawable.ic_send);
                // Always shown, so the send action stays visible on the toolbar.
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem == null) {
                            return false;
                        }
                        if (menuItem.getItemId() == R.id.action_send) {
                            submit();
                            return true;
                        }
                        return false;
                    }
                });
                toolbar.setVisibility(View.VISIBLE);
            } else {
                toolbar.setVisibility(View.GONE);
            }
            // The provider is scoped to this fragment, so the same view model is returned when the
            // view is rebuilt; the factory hands its SavedStateHandle to createViewModel.
            viewModel = new ViewModelProvider(this, new ViewModelFactory(this,
                    handle -> createViewModel(this, handle))).get(FeedbackViewModel.class);
            Context context = requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
            String progressMessage = getString(R.string.sending);
            Intrinsics.checkNotNullExpressionValue(progressMessage, "getString(...)");
            progressDialog = ProgressDialogFactory.create(context, progressMessage);
            EditText input = view.findViewById(R.id.contact_input);
            Intrinsics.checkNotNull(input);
            // If the field is already laid out, the keyboard opens at once; otherwise a one-shot
            // layout listener removes itself on the first layout pass and opens it then.
            if (input.isLaidOut() && !input.isLayoutRequested()) {
                KeyboardHelper.INSTANCE.showKeyboard(requireContext(), input);
            } else {
                input.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        view.removeOnLayoutChangeListener(this);
                        KeyboardHelper.INSTANCE.showKeyboard(FeedbackFragment.this.requireContext(), input);
                    }
                });
            }
            // Each edit copies the contact text into the view model and clears any error shown on
            // the field so a stale message does not linger.
            input.addTextChangedListener(new TextWatcherAdapter() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String string = null;
                    FeedbackViewModel innerViewModel = viewModel;
                    if (innerViewModel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                        innerViewModel = null;
                    }
                    if (s != null) {
                        string = s.toString();
                    }
                    innerViewModel.setContact(string);
                    if (input.getError() != null) {
                        input.setError(null);
                    }
                }
            });
            FeedbackViewModel vm = viewModel;
            if (vm == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                vm = null;
            }
            // Restores the stored contact; the watcher above is already attached, so setText also
            // writes the same value back to the view model.
            String saved = vm.getContact();
            input.setText(saved);
            // Puts the cursor after the restored text, e.g. "ab" gives selection 2; a null contact
            // gives 0.
            input.setSelection(saved != null ? saved.length() : 0);
            EditText messageInput = view.findViewById(R.id.message_input);
            messageInput.addTextChangedListener(new TextWatcherAdapter() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String string = null;
                    FeedbackViewModel innerViewModel = viewModel;
                    if (innerViewModel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                        innerViewModel = null;
                    }
                    if (s != null) {
                        string = s.toString();
                    }
                    innerViewModel.setMessage(string);
                    if (messageInput.getError() != null) {
                        messageInput.setError(null);
                    }
                }
            });
            // Focus goes to the contact field when it is empty and to the message field when a
            // contact is already filled in.
            if (saved == null || saved.length() == 0) {
                input.requestFocus();
            } else {
                messageInput.requestFocus();
            }
            // Observers are tied to the view lifecycle, so they detach when the view is destroyed
            // and a rebuilt view registers fresh ones against its own widgets.
            viewModel.getContactError().observe(getViewLifecycleOwner(), new LiveDataObserver((value) -> showContactError(input, (String) value)));
            viewModel.getMessageError().observe(getViewLifecycleOwner(), new LiveDataObserver((value) -> showMessageError(messageInput, (String) value)));
            viewModel.getProgress().observe(getViewLifecycleOwner(), (value) -> updateProgressDialog(this, input, messageInput, value));
            viewModel.getStatus().observe(getViewLifecycleOwner(), (value) -> onStatusChanged(this, value));
            // A vendor name and a privacy policy URL are both required; missing either throws from
            // onViewCreated after the form has been wired.
            String vendor = feedbackProperties.getVendorName();
            if (vendor == null) {
                throw sneakyThrow(new Exception("App vendor name is required!"));
            }
            String privacyPolicyLink = feedbackProperties.getPrivacyPolicyUrl();
            if (privacyPolicyLink != null) {
                TextView privacyPolicy = view.findViewById(R.id.privacy_policy);
                TextLinkHelper textLinkHelper = TextLinkHelper.INSTANCE;
                Intrinsics.checkNotNull(privacyPolicy);
                // The vendor name fills two placeholders of the privacy text and the URL a third;
                // the parsed result is set as linked text.
                textLinkHelper.setLinkedText(privacyPolicy, textLinkHelper.parse(getString(R.string.privacy_policy_text, vendor, vendor, privacyPolicyLink)));
                return;
            }
            throw sneakyThrow(new Exception("App vendor privacy policy is required!"));
        }
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Ends the host activity when the finished dialog is confirmed.
     */
    private static void closeActivity(FeedbackFragment feedbackFragment, DialogInterface dialogInterface, int which) {
        feedbackFragment.requireActivity().finish();
    }

    /**
     * Toolbar navigation reports a dismissal to the host, if one is set.
     */
    private static void onNavigationClick(FeedbackFragment feedbackFragment, View view) {
        FeedbackCallback callback = feedbackFragment.callback;
        if (callback != null) {
            callback.onDismissed();
        }
    }

    /**
     * Builds the view model from the host activity's Application and the handle supplied by the
     * factory.
     */
    private static final FeedbackViewModel createViewModel(FeedbackFragment feedbackFragment, SavedStateHandle savedStateHandle) {
        Intrinsics.checkNotNullParameter(savedStateHandle, "it");
        Application application = feedbackFragment.requireActivity().getApplication();
        Intrinsics.checkNotNullExpressionValue(application, "getApplication(...)");
        return new FeedbackViewModel(application, savedStateHandle);
    }

    /**
     * A null error clears the field's error indicator, as EditText.setError(null) does.
     */
    private static Unit showContactError(EditText input, String error) {
        input.setError(error);
        return Unit.INSTANCE;
    }

    private static Unit showMessageError(EditText input, String error) {
        input.setError(error);
        return Unit.INSTANCE;
    }

    /**
     * Null progress values are ignored. True dismisses a dialog already showing, hides the
     * keyboard from both fields and shows the dialog; false dismisses it.
     */
    private static void updateProgressDialog(FeedbackFragment feedbackFragment, EditText contactInput, EditText messageInput, Boolean sending) {
        if (sending == null) {
            return;
        }
        if (sending) {
            if (feedbackFragment.progressDialog.isShowing()) {
                feedbackFragment.progressDialog.dismiss();
            }
            KeyboardHelper keyboardHelper = KeyboardHelper.INSTANCE;
            keyboardHelper.hideKeyboard(feedbackFragment.requireContext(), contactInput);
            keyboardHelper.hideKeyboard(feedbackFragment.requireContext(), messageInput);
            feedbackFragment.progressDialog.show();
            return;
        }
        feedbackFragment.progressDialog.dismiss();
    }

    /**
     * Null status values are ignored; any other value opens a status dialog.
     */
    private static void onStatusChanged(FeedbackFragment feedbackFragment, FeedbackStatusViewData feedbackStatusViewData) {
        if (feedbackStatusViewData == null) {
            return;
        }
        feedbackFragment.showStatusDialog(feedbackStatusViewData);
    }

    public final void submit() {
        // The host's rating is boxed into a Float, or null is sent when no callback is set.
        viewModel.send(feedbackProperties, callback != null ? Float.valueOf(callback.getRating()) : null);
    }

    private final void showStatusDialog(FeedbackStatusViewData status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // Only non-success results get the error title; a success shows just the message.
        if (status.getStatus() != FeedbackStatusViewData.Status.Success) {
            builder.setTitle(getString(R.string.error_title));
        }
        builder.setMessage(status.getMessage());
        builder.setCancelable(false);
        // OK on success notifies the host through onConfirmed; on failure OK only closes the
        // dialog so the user can edit and resend.
        if (status.getStatus() == FeedbackStatusViewData.Status.Success) {
            builder.setPositiveButton(R.string.ok, (dialogInterface, which) -> onStatusConfirmed(this, dialogInterface, which));
        } else {
            builder.setPositiveButton(R.string.ok, null);
        }
        builder.create().show();
    }

    private static void onStatusConfirmed(FeedbackFragment fragment, DialogInterface dialogInterface, int which) {
        FeedbackCallback callback = fragment.callback;
        if (callback != null) {
            callback.onConfirmed();
        }
    }

    /**
     * Host contract: getRating supplies the value submit sends, onConfirmed follows a successful
     * send, and onDismissed follows toolbar navigation.
     */
    public interface FeedbackCallback {
        float getRating();

        void onConfirmed();

        void onDismissed();

        abstract class Defaults {
            /**
             * Returns 0.0 regardless of the callback passed in.
             */
            public static float getRating(FeedbackCallback feedbackCallback) {
                return 0.0f;
            }
        }
    }
}
