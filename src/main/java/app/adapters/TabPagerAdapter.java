package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.n_2;
import androidx.fragment.app.v_2;

import app.course.CorrectAnswerFragment;
import app.course.SkippedAnswerFragment;
import app.course.WrongAnswerFragment;

public class TabPagerAdapter extends v_2 {
    int pageCount;

    public TabPagerAdapter(n_2 fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public int c() {
        return pageCount;
    }

    /**
     * Positions 0, 1 and 2 give the correct, wrong and skipped answer fragments. Any other
     * position returns null, so pageCount should not exceed 3.
     */
    @Override
    public Fragment p(int position) {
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
