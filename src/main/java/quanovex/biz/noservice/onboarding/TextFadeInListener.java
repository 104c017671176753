/*
 * When the body text's animation ends, makes the text visible and starts the stored animation on
 * the button, so the button fades in only after the text.
 */
package quanovex.biz.noservice.onboarding;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

public final class TextFadeInListener implements Animation.AnimationListener {
    final AlphaAnimation animation;
    final Button button;
    final TextView text;

    @Override
    public void onAnimationEnd(Animation animation) {
        text.setVisibility(View.VISIBLE);
        // Uses the field set in the constructor; the parameter of the same name is the animation
        // that just ended.
        button.startAnimation(this.animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * The animation given here should be the one whose listener reveals the button, or the button
     * never becomes visible.
     */
    TextFadeInListener(TextView text, Button button, AlphaAnimation animation) {
        this.text = text;
        this.button = button;
        this.animation = animation;
    }
}
