package quanovex.biz.noservice.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import app.core.NoServiceSettings;
import app.onboarding.BaseOnboardingFragment;

import quanovex.biz.noservice.R;

/**
 * Event details page: the user's answer turns the collection of event details on or off, then the
 * host is told the page was shown.
 */
public final class EventDetailsFragment extends BaseOnboardingFragment {

    public interface Listener {
        void onDetailsShown();
    }

    public EventDetailsFragment() {
        super(R.layout.layout_onboarding_event_details);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btnYes).setOnClickListener(v -> answer(true));
        view.findViewById(R.id.btnNo).setOnClickListener(v -> answer(false));
    }

    private void answer(boolean enabled) {
        Context context = requireContext();
        NoServiceSettings.setEventDetailsEnabled(context, enabled);
        ((Listener) requireActivity()).onDetailsShown();
    }
}
