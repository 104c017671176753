/*
 * Makes the given button visible once the animation it listens to ends; it starts nothing further,
 * so it closes a chain of fade-in listeners.
 */
package quanovex.biz.noservice.onboarding;

import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;

public final class ButtonFadeInListener implements Animation.AnimationListener {
    final Button button;

    @Override
    public void onAnimationEnd(Animation animation) {
        button.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    ButtonFadeInListener(Button button) {
        this.button = button;
    }
}
