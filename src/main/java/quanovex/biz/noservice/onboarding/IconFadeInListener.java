/*
 * When the icon's animation ends, makes the icon visible and starts the stored animation on the
 * title, so the title fades in only after the icon.
 */
package quanovex.biz.noservice.onboarding;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

public final class IconFadeInListener implements Animation.AnimationListener {
    final AlphaAnimation animation;
    final ImageView icon;
    final TextView title;

    @Override
    public void onAnimationEnd(Animation animation) {
        icon.setVisibility(View.VISIBLE);
        // Runs the animation passed to the constructor, not the one that just ended; the parameter
        // hides the field, which is why `this.` is needed.
        title.startAnimation(this.animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    IconFadeInListener(ImageView icon, TextView title, AlphaAnimation animation) {
        this.icon = icon;
        this.title = title;
        this.animation = animation;
    }
}
