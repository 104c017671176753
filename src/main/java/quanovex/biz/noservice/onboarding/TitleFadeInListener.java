/*
 * When the title's animation ends, makes the title visible and starts the stored animation on the
 * body text, so the text fades in only after the headline.
 */
package quanovex.biz.noservice.onboarding;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

public final class TitleFadeInListener implements Animation.AnimationListener {
    final AlphaAnimation animation;
    final TextView text;
    final TextView title;

    @Override
    public void onAnimationEnd(Animation animation) {
        title.setVisibility(View.VISIBLE);
        // Starts the constructor's animation, not the ended one that the parameter name hides.
        text.startAnimation(this.animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    TitleFadeInListener(TextView title, TextView text, AlphaAnimation animation) {
        this.title = title;
        this.text = text;
        this.animation = animation;
    }
}
