/*
 * Base for one survey question screen. onCreateView builds a vertical layout in a fixed order: an
 * optional parent-question label for sub-questions, the title, the subclass body, then the default
 * answer if one exists. answerQuestion and skipQuestion report to the SurveyQuestionListener.
 * setSurveyQuestion must be called before the view is created, and setSurveyQuestionListener
 * before answering or skipping, because both are used without null checks. Subclasses provide the
 * body, the answer check, the answer values and the default-answer display. Rx subscriptions
 * gathered in compositeSubscription end in onDestroy.
 */
package com.aldaria.android.fragment.survey.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.fragment.base.BaseFragment;
import com.aldaria.android.survey.listener.SurveyQuestionListener;
import com.aldaria.driver.core.domain.SurveyAnswer;
import com.aldaria.driver.core.domain.SurveyQuestion;
import com.aldaria.driver.core.domain.SurveyQuestionDomain;
import com.aldaria.driver.core.domain.SurveyQuestionType;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.service.SurveyService;
import com.solberen.webclient.exception.MonetException;

import rx.subscriptions.CompositeSubscription;

public abstract class BaseSurveyFragment extends BaseFragment {

    /**
     * Guards against submitting twice. It is reset only when the question has no answer yet, so
     * the user can try again.
     */
    protected boolean answered;
    /**
     * Static LayoutParams instances are shared by every view that subclasses create.
     */
    protected static final LinearLayout.LayoutParams MATCH_PARENT_LAYOUT_PARAMS = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    protected static final LinearLayout.LayoutParams WRAP_CONTENT_LAYOUT_PARAMS = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    @Inject
    protected SurveyService surveyService;

    @Inject
    protected I18N i18N;

    private SurveyQuestion surveyQuestion;
    private SurveyQuestionListener surveyQuestionListener;

    protected CompositeSubscription compositeSubscription = new CompositeSubscription();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LinearLayout linearLayout = getLinearLayout();
        try {
            if(getSurveyQuestion().isSubQuestion()){
                fillParentQuestionSelection(linearLayout);
            }
            fillQuestionTitle(linearLayout);
            fillBodyQuestion(linearLayout);
            if(hasDefaultAnswer()){
                setDefaultAnswerOnScreen();
            }
        }catch(MonetException e){
            // A MonetException can only come from the parent lookup here. It skips the title, body
            // and default answer, and the layout is returned with whatever was built so far.
            logger.e("GM_SURVEY","Problem searching parent question description",e);
        }

        return linearLayout;
    }

    protected abstract void fillBodyQuestion(LinearLayout linearLayout);

    protected abstract boolean hasAnswer();

    protected abstract SurveyAnswer[] getAnswer();

    protected abstract void setDefaultAnswerOnScreen();

    @Override
    public void onDestroy() {
        // Unsubscribes before the superclass teardown. Once a CompositeSubscription is
        // unsubscribed, it also unsubscribes anything added to it later.
        compositeSubscription.unsubscribe();
        super.onDestroy();
    }

    public void setSurveyQuestionListener(SurveyQuestionListener surveyQuestionListener) {
        this.surveyQuestionListener = surveyQuestionListener;
    }

    public void setDefaultPadding(View view){
        // View.setPadding takes raw pixels, so the 15 is not scaled by screen density.
        view.setPadding(15, 15, 15, 15);
    }

    /**
     * By default every answer is accepted. Subclasses may override this to block
     * onQuestionAnswered.
     */
    public boolean isValid(){
        return true;
    }

    public boolean hasDefaultAnswer(){
        // Needs surveyQuestion to be set. Both null and "" count as no default.
        String defaultAnswerValue = surveyQuestion.getDefaultAnswer();
        return (defaultAnswerValue!=null && !defaultAnswerValue.isEmpty());
    }

    public SurveyQuestion getSurveyQuestion() {
        return surveyQuestion;
    }

    public void setSurveyQuestion(SurveyQuestion surveyQuestion) {
        this.surveyQuestion = surveyQuestion;
    }

    private void fillQuestionTitle(LinearLayout linearLayout) {

        TextView question = new TextView(getActivity());
        question.setLayoutParams(MATCH_PARENT_LAYOUT_PARAMS);

        question.setText(getSurveyQuestion().getQuestion());
        question.setTextSize(22);
        question.setTextAppearance(getActivity(), R.style.text_title_light);
        question.setPadding(8, 8, 8, 8);

        linearLayout.addView(question);
    }

    private void fillParentQuestionSelection(LinearLayout linearLayout) throws MonetException{
        TextView question = new TextView(getActivity());
        question.setLayoutParams(MATCH_PARENT_LAYOUT_PARAMS);

        String parentDescription = surveyService.getParentQuestionDescription(getSurveyQuestion().getSurveyParentQuestionID());
        // The parent label is added only when the service returns a description. Otherwise the
        // sub-question shows no parent line.
        if(parentDescription!=null) {
            question.setText(surveyService.getParentQuestionDescription(getSurveyQuestion().getSurveyParentQuestionID().intValue()));
            question.setTextSize(22);
            question.setTextAppearance(getActivity(), R.style.text_title_light);
            question.setPadding(8, 8, 8, 8);

            linearLayout.addView(question);
        }
    }

    public LinearLayout getLinearLayout() {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayout;
    }

    public void skipQuestion() throws MonetException{
        if(canSkipQuestion()) {
            // surveyQuestionListener must have been set, or this call fails.
            surveyQuestionListener.onQuestionSkipped();
        }
        else {
            toastManager.showLong(i18N.get("survey.can.not.skip"));
        }
    }

    private SurveyQuestionDomain getQuestionDomainToNextQuestion(){
        // Only picklist types can branch to another question or section. Every other type returns
        // null.
        if(getSurveyQuestion().getType() == SurveyQuestionType.PICKLIST_MULTISELECT ||
                getSurveyQuestion().getType() == SurveyQuestionType.PICKLIST){
            // Answers are checked in the order getAnswer returns them, and the first one whose
            // value matches a domain value (ignoring case) and has a next question or section
            // wins. For answers ["b","a"], where only "a" has a next section, the domain of "a" is
            // returned.
            for(SurveyAnswer answered : getAnswer()){
                for(SurveyQuestionDomain questionDomain : getSurveyQuestion().getSurveyQuestionDomain()){
                    if(answered.getValueAnswered().equalsIgnoreCase(questionDomain.getValue())){
                        if(questionDomain.getNextQuestion()!=null || questionDomain.getNextSection() !=null)
                            return questionDomain;
                    }
                }
            }
        }
        return null;
    }

    public void answerQuestion(){
        if(!answered){
            // Set before the checks, so a repeated call during this pass does nothing.
            answered = true;
            if(hasAnswer()){
                if(isValid()) {
                    // The domain from getQuestionDomainToNextQuestion is null when the answer does
                    // not branch.
                    surveyQuestionListener.onQuestionAnswered(getAnswer(),surveyQuestion,getQuestionDomainToNextQuestion());
                }
            }else{
                if(toastManager!=null) {
                    toastManager.showLong(i18N.get("survey.question.need.be.answer"));
                }
                answered = false;
            }
        }
    }

    public boolean canSkipQuestion() throws MonetException{
        // The condition reduces to "not both loop and mandatory". In that case the result is
        // simply !mandatory. So a non-mandatory question can always be skipped, and a mandatory
        // non-loop question never can. A question that is both loop and mandatory can be skipped
        // once the service reports it answered.
        return (!surveyQuestion.getLoopQuestion() || !surveyQuestion.getMandatory()) && !(surveyQuestion.getLoopQuestion() && surveyQuestion.getMandatory())? (!surveyQuestion.getMandatory()) : surveyService.isSurveyQuestionAnswered(surveyQuestion);
    }

    protected SurveyAnswer applyParentInfo(SurveyAnswer surveyAnswer) throws MonetException {
        // For sub-questions, the parent's last answer supplies the entity id and description, and
        // that answer is linked as the parent. The passed answer is changed in place and returned.
        if(getSurveyQuestion().isSubQuestion()) {
            SurveyQuestion surveyQuestionParent = surveyService.getSurveyQuestion(getSurveyQuestion().getSurveyParentQuestionID());
            SurveyAnswer lastAnswer = surveyService.getLastAnswerFromQuestion(surveyQuestionParent);
            surveyAnswer.setParentObjectId(lastAnswer.getEntityObjectId());
            surveyAnswer.setParentObjectDescription(lastAnswer.getEntityObjectDescription());
            surveyAnswer.setParentSurveyAnswer(lastAnswer);
        }
        return surveyAnswer;
    }
}
