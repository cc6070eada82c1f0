/*
 * Supplies the result tabs for a pager: position 0 builds a new CorrectAnswerFragment, 1 a
 * WrongAnswerFragment and 2 a SkippedAnswerFragment.
 */
package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.course.CorrectAnswerFragment;
import app.course.SkippedAnswerFragment;
import app.course.WrongAnswerFragment;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Page count set by the caller. getItem returns null for any position above 2, so a count
     * above 3 makes the pager ask for pages that come back null.
     */
    int pageCount;

    public TabPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0 :
                return new CorrectAnswerFragment();
            case 1 :
                return new WrongAnswerFragment();
            case 2 :
                return new SkippedAnswerFragment();
        }
        return null;
    }
}
