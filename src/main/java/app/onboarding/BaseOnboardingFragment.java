/*
 * Marks onboarding pages and passes their layout id to Fragment; the pager adapter keeps restored
 * fragments of this type.
 */
package app.onboarding;

import androidx.fragment.app.Fragment;

public abstract class BaseOnboardingFragment extends Fragment {

    public BaseOnboardingFragment(int contentLayoutId) {
        super(contentLayoutId);
    }
}
