/*
 * A paid-question list that requests list type 3 and reports the question count to its activity.
 */
package com.quataren.exp.activity;

/**
 * 咨询与会话: the paid questions I have taken (QuestList.do t=3); the host is told how many.
 */
public class MajorQuestionFragment extends PaidQuestionFragment {

    public interface MajorQuestionCountListener {
        void majorQuestionCount(int questionCount);
    }

    public static MajorQuestionFragment newInstance(int sectionNumber) {
        return withType(new MajorQuestionFragment(), sectionNumber);
    }

    @Override
    protected int listType() {
        return 3;
    }

    @Override
    protected void onQuestionCount(int count) {
        // The count is dropped when the activity does not implement MajorQuestionCountListener.
        if (getActivity() instanceof MajorQuestionCountListener) {
            ((MajorQuestionCountListener) getActivity()).majorQuestionCount(count);
        }
    }
}
