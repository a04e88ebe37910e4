/*
 * Reuses the PaidQuestionFragment list with list type 4 and passes each loaded count to the host
 * activity when it implements OtherQuestionCountListener.
 */
package com.quataren.exp.activity;

/**
 * 咨询与会话: the free questions I have taken (QuestList.do t=4); the host is told how many.
 */
public class OtherQuestionFragment extends PaidQuestionFragment {

    public interface OtherQuestionCountListener {
        void otherQuestionCount(int questionCount);
    }

    /**
     * sectionNumber is stored as "type", but listType below ignores it and returns 4.
     */
    public static OtherQuestionFragment newInstance(int sectionNumber) {
        return withType(new OtherQuestionFragment(), sectionNumber);
    }

    @Override
    protected int listType() {
        return 4;
    }

    @Override
    protected void onQuestionCount(int count) {
        // A host that does not implement the listener is told nothing.
        if (getActivity() instanceof OtherQuestionCountListener) {
            ((OtherQuestionCountListener) getActivity()).otherQuestionCount(count);
        }
    }
}
