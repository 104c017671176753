/*
 * Drives a three-step rating dialog over a title and two buttons that already exist in rootView.
 * The constructor loads each step's text from resources into a SparseArray keyed 1 to 3, shows
 * step 1 and registers itself as the click handler for both buttons. In step 1 a click only moves
 * the dialog to step 2 (negative) or step 3 (positive). In steps 2 and 3 the view stays put and
 * the click is passed to the Listener. currentStep decides how each click is routed.
 */
package app.rating;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import quanovex.biz.noservice.R;

public final class RatingPrompt implements View.OnClickListener {
    /**
     * Holds no state; only its constructors are present.
     */
    public static final Companion Companion = new Companion(null);
    private final AppCompatTextView titleView;
    private final AppCompatButton positiveButton;
    private final AppCompatButton negativeButton;
    /**
     * Maps a step number from 1 to 3 to that step's texts; it is filled once in the constructor
     * and never changed afterward.
     */
    private final SparseArray ratingSteps;
    /**
     * Only showStep changes this, and only for a step found in ratingSteps, so it always names the
     * step whose text is on screen.
     */
    private int currentStep;
    /**
     * May stay null; each callback in onClick is guarded, so without a listener clicks in steps 2
     * and 3 do nothing.
     */
    private Listener listener;

    public RatingPrompt(Context context, View rootView) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(rootView, "rootView");
        this.ratingSteps = new SparseArray();
        this.currentStep = 1;
        // The layout must contain all three ids: a missing view fails the null check with a
        // NullPointerException, and a view of another type fails the cast.
        View view = rootView.findViewById(R.id.rating_title);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
        this.titleView = (AppCompatTextView)view;
        view = rootView.findViewById(R.id.rating_negative);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
        this.negativeButton = (AppCompatButton)view;
        view = rootView.findViewById(R.id.rating_positive);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
        this.positiveButton = (AppCompatButton)view;
        // The step 1 title is a format string that takes the app name as its single argument.
        String message = context.getString(R.string.rating_step1_title, new Object[]{context.getString(R.string.app_name)});
        Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
        String positiveText = context.getString(R.string.rating_step1_yes);
        Intrinsics.checkNotNullExpressionValue(positiveText, "getString(...)");
        String negativeText = context.getString(R.string.rating_step1_no);
        Intrinsics.checkNotNullExpressionValue(negativeText, "getString(...)");
        // Keys are added in rising order 1, 2, 3, which is the case SparseArray.append handles by
        // adding at the end.
        this.ratingSteps.append(1, new RatingStep(message, positiveText, negativeText));
        message = context.getString(R.string.rating_step2_title);
        Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
        positiveText = context.getString(R.string.rating_step2_yes);
        Intrinsics.checkNotNullExpressionValue(positiveText, "getString(...)");
        negativeText = context.getString(R.string.rating_step2_no);
        Intrinsics.checkNotNullExpressionValue(negativeText, "getString(...)");
        this.ratingSteps.append(2, new RatingStep(message, positiveText, negativeText));
        message = context.getString(R.string.rating_step3_title);
        Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
        positiveText = context.getString(R.string.rating_step3_yes);
        Intrinsics.checkNotNullExpressionValue(positiveText, "getString(...)");
        negativeText = context.getString(R.string.rating_step3_no);
        Intrinsics.checkNotNullExpressionValue(negativeText, "getString(...)");
        this.ratingSteps.append(3, new RatingStep(message, positiveText, negativeText));
        // Step 1 is shown before the click handlers are attached, so no click can arrive while the
        // views are still empty.
        this.showStep(1);
        this.negativeButton.setOnClickListener(this);
        this.positiveButton.setOnClickListener(this);
    }

    /**
     * An unknown step number leaves the texts and currentStep unchanged.
     */
    private void showStep(int step) {
        RatingStep ratingStep = (RatingStep)this.ratingSteps.get(step);
        if (ratingStep != null) {
            this.titleView.setText(ratingStep.getMessage());
            this.positiveButton.setText(ratingStep.getPositiveButtonText());
            this.negativeButton.setText(ratingStep.getNegativeButtonText());
            this.currentStep = step;
        }
    }

    /**
     * Can be replaced or set to null at any time; onClick reads it once per click.
     */
    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // These ids must match the constructor lookups: R.id.rating_negative is the negative
        // button and R.id.rating_positive the positive one.
        if (view != null) {
            int id = view.getId();
            // Copied into a local so that the whole click is handled with a single listener value.
            Listener listener = this.listener;
            // Routing: step 1 negative shows step 2 and positive shows step 3; step 2 negative
            // calls onStepChanged(2) and positive calls onPositiveClick; step 3 negative calls
            // onStepChanged(3) and positive calls onNegativeClick.
            switch (this.currentStep) {
                case 1:
                    if (id == R.id.rating_negative) {
                        this.showStep(2);
                    } else if (id == R.id.rating_positive) {
                        this.showStep(3);
                    }
                    break;
                // From here on the dialog never changes step itself; the listener decides what
                // follows.
                case 2:
                    if (id == R.id.rating_negative) {
                        if (listener != null) {
                            listener.onStepChanged(2);
                        }
                    } else if (id == R.id.rating_positive) {
                        if (listener != null) {
                            listener.onPositiveClick();
                        }
                    }
                    break;
                case 3:
                    if (id == R.id.rating_negative) {
                        if (listener != null) {
                            listener.onStepChanged(3);
                        }
                    } else if (id == R.id.rating_positive) {
                        if (listener != null) {
                            listener.onNegativeClick();
                        }
                    }
                    break;
                // currentStep only ever holds 1, 2 or 3. A click from a view with some other id
                // matches no branch above and is ignored.
                default:
                    break;
            }
        }

    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }


    /**
     * Immutable set of the three texts for one step, equal to another when all three strings are
     * equal.
     */
    public static final class RatingStep {
        private final String message;
        private final String positiveButtonText;
        private final String negativeButtonText;

        public RatingStep(String message, String positiveButtonText, String negativeButtonText) {
            Intrinsics.checkNotNullParameter(message, "message");
            Intrinsics.checkNotNullParameter(positiveButtonText, "positiveButtonText");
            Intrinsics.checkNotNullParameter(negativeButtonText, "negativeButtonText");
            this.message = message;
            this.positiveButtonText = positiveButtonText;
            this.negativeButtonText = negativeButtonText;
        }

        public final String getMessage() {
            return this.message;
        }

        public final String getNegativeButtonText() {
            return this.negativeButtonText;
        }

        public final String getPositiveButtonText() {
            return this.positiveButtonText;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (!(o instanceof RatingStep)) {
                return false;
            } else {
                RatingStep other = (RatingStep)o;
                if (!Intrinsics.areEqual(this.message, other.message)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.positiveButtonText, other.positiveButtonText)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.negativeButtonText, other.negativeButtonText)) {
                    return false;
                } else {
                    return true;
                }
            }
        }

        @Override
        public int hashCode() {
            // The usual 31-multiplier combination of the three fields; the constructor's null
            // checks ensure none of the hashCode calls meets null.
            return (this.message.hashCode() * 31 + this.positiveButtonText.hashCode()) * 31 + this.negativeButtonText.hashCode();
        }

        @Override
        public String toString() {
            return "RatingStep(message=" + this.message + ", positiveButtonText=" + this.positiveButtonText
                    + ", negativeButtonText=" + this.negativeButtonText + ")";
        }
    }

    /**
     * onStepChanged receives the step (2 or 3) whose negative button was pressed.
     */
    public interface Listener {
        void onStepChanged(int step);

        void onPositiveClick();

        void onNegativeClick();
    }
}
