/*
 * Shows the welcome page: icon, headline, text and Next button fade in one after another, each
 * over 1500 ms. Each listener reveals its own view and starts the next view's animation. Pressing
 * Next asks the host to advance.
 */
package quanovex.biz.noservice.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.onboarding.BaseOnboardingFragment;

import quanovex.biz.noservice.R;

public final class WelcomeFragment extends BaseOnboardingFragment {

    public static final Companion Companion = new Companion();

    public interface Listener {

        void onNextRequested();

    }

    private Listener listener;

    public WelcomeFragment() {
        super(R.layout.layout_onboarding_welcome);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is optional here: a context that is not a Listener leaves the field null, and
        // Next then does nothing.
        listener = context instanceof Listener ? (Listener) context : null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These lookups are not null-checked, so the layout must contain all four ids.
        Button next = view.findViewById(R.id.button_next);
        next.setOnClickListener(v -> onNextClick(v));

        ImageView icon = view.findViewById(R.id.icon);
        TextView title = view.findViewById(R.id.headline);
        TextView text = view.findViewById(R.id.text);

        // The animations are built from last to first because each listener needs the next
        // animation when it is constructed. Started together, the icon runs 0–1500 ms, title
        // 1500–3000, text 3000–4500 and button 4500–6000.
        Animation nextAnimation = new AlphaAnimation(0, 1);
        nextAnimation.setDuration(1500);
        nextAnimation.setAnimationListener(new ButtonFadeInListener(next));

        Animation textAnimation = new AlphaAnimation(0, 1);
        textAnimation.setDuration(1500);
        // The cast holds because nextAnimation was created as an AlphaAnimation just above.
        textAnimation.setAnimationListener(new TextFadeInListener(text, next, (AlphaAnimation) nextAnimation));

        Animation titleAnimation = new AlphaAnimation(0, 1);
        titleAnimation.setDuration(1500);
        titleAnimation.setAnimationListener(new TitleFadeInListener(title, text, (AlphaAnimation) textAnimation));

        Animation iconAnimation = new AlphaAnimation(0, 1);
        iconAnimation.setDuration(1500);
        iconAnimation.setAnimationListener(new IconFadeInListener(icon, title, (AlphaAnimation) titleAnimation));

        // Only the icon's animation is started here; each later one starts from the previous
        // listener's onAnimationEnd.
        icon.startAnimation(iconAnimation);
    }

    private void onNextClick(View v) {
        if (listener != null) {
            listener.onNextRequested();
        }
    }

    public static final class Companion {

        private Companion() {
        }

    }
}
