/*
 * Feeds the onboarding pages to a ViewPager from a list it owns, using the state-saving adapter so
 * pages can be destroyed and recreated. Pages come in through setFragments or, after a state
 * restore, are collected again from the FragmentManager. getCount, getItem and hasNextPage all
 * read that same list.
 */
package app.onboarding;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class OnboardingPagerAdapter extends FragmentStatePagerAdapter {
    private final FragmentManager fragmentManager;
    private final ArrayList fragments;

    public OnboardingPagerAdapter(FragmentManager fragmentManager) {
        // Only the visible page moves to RESUMED; its neighbours stay STARTED.
        super(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");
        this.fragmentManager = fragmentManager;
        this.fragments = new ArrayList();
    }
    @Override
    public int getCount() {
        return this.fragments.size();
    }

    // Re-collects the onboarding pages restored by the fragment manager.
    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        super.restoreState(parcelable, classLoader);
        // getFragments returns every fragment in that manager, so only BaseOnboardingFragment
        // instances are kept, in the manager's order; they are added after whatever the list
        // already holds.
        List restoredFragments = this.fragmentManager.getFragments();
        Intrinsics.checkNotNullExpressionValue(restoredFragments, "getFragments(...)");
        Iterator iterator = restoredFragments.iterator();

        while(iterator.hasNext()) {
            Fragment fragment = (Fragment)iterator.next();
            if (fragment instanceof BaseOnboardingFragment) {
                this.fragments.add(fragment);
            }
        }

        // Tells the pager that the count changed, so getCount reflects the restored list.
        this.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // An out-of-range position throws from ArrayList.get.
        Object fragment = this.fragments.get(position);
        Intrinsics.checkNotNullExpressionValue(fragment, "get(...)");
        return (Fragment)fragment;
    }

    public final boolean hasNextPage(int position) {
        // True while a page follows position: with 3 pages, position 1 gives 2 > 1, which is true,
        // and position 2 gives false; an empty list gives false for any non-negative position.
        return this.fragments.size() - 1 > position;
    }

    public final void setFragments(ArrayList fragments) {
        Intrinsics.checkNotNullParameter(fragments, "fragments");
        // Refills the adapter's own list instead of keeping the caller's, so later changes to the
        // argument have no effect here; it does not call notifyDataSetChanged itself.
        this.fragments.clear();
        this.fragments.addAll(fragments);
    }

}
