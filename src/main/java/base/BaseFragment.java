package base;

import androidx.fragment.app.Fragment;

/**
 * Base of the export screens' fragments: a fragment that inflates the given content layout.
 */
public abstract class BaseFragment extends Fragment {

    public BaseFragment(int contentLayoutId) {
        // Fragment's default onCreateView inflates this layout id; 0 inflates nothing.
        super(contentLayoutId);
    }
}
