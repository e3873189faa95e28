/*
 * Runs one survey session for a view. onCreate loads the apply rule and starts at the first
 * question of the first section, sets up progress and the title, and records a SurveyApplied. Each
 * answer or skip pushes a section/question pair onto a back stack and then moves on. It moves by
 * an answer-domain jump, the next sub-question, a loop, a question-level jump, or the next
 * question or section, and it finishes the survey at the end. Back pops that stack to restore the
 * section and question, and deletes the last answer of the question being left. onCreate must run
 * before any other handler, because it creates the stack and loads the rule every handler reads.
 */
package com.aldaria.driver.core.presenter;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.Survey;
import com.aldaria.driver.core.domain.SurveyAnswer;
import com.aldaria.driver.core.domain.SurveyApplied;
import com.aldaria.driver.core.domain.SurveyApplyRule;
import com.aldaria.driver.core.domain.SurveyQuestion;
import com.aldaria.driver.core.domain.SurveyQuestionDomain;
import com.aldaria.driver.core.domain.SurveyQuestionHistory;
import com.aldaria.driver.core.domain.SurveySection;
import com.aldaria.driver.core.service.DriverService;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.service.StopService;
import com.aldaria.driver.core.service.SurveyHistoryService;
import com.aldaria.driver.core.service.SurveyService;
import com.aldaria.driver.core.util.DateUtil;
import com.aldaria.driver.core.view.SurveyActivityView;
import com.solberen.webclient.exception.MonetException;

import java.util.Stack;

public class SurveyActivityPresenter extends BasePresenter {

    /**
     * Default constructor
     *
     * @param view The view driven by this presenter
     */
    public SurveyActivityPresenter(SurveyActivityView view) {
        this.view = view;
    }

    private SurveyActivityView view;
    /**
     * Loaded in onCreate; supplies the survey for the title and question count, and its id when
     * the survey finishes.
     */
    private SurveyApplyRule actualSurveyApplyRule;
    private SurveySection actualSurveySection;
    /**
     * Current main question; while a sub-question is shown it stays set to the parent, and
     * progress is always computed from it.
     */
    private SurveyQuestion actualSurveyQuestion;
    /**
     * Current sub-question, or null while a main question is shown; it decides how a skip is
     * handled and whether the next step looks for a first or a following sub-question.
     */
    private SurveyQuestion actualSubQuestion;
    /**
     * Set once in onCreate from the service and used as the upper bound when computing relative
     * progress.
     */
    private int maxQuestionNumber;
    /**
     * Section and question pairs in the order they were answered or skipped; it is null until
     * onCreate runs.
     */
    private Stack<SurveyQuestionHistory> backStackQuestions;
    /**
     * Passed to the history service when the survey finishes, to mark this historic entry
     * answered.
     */
    private int surveyHistoricId;

    @Inject
    StopService stopService;
    @Inject
    RouteService routeService;
    @Inject
    DriverService driverService;
    @Inject
    SurveyService surveyService;
    @Inject
    SurveyHistoryService surveyHistoryService;

    /**
     * Set a new View isntance for the presenter.
     *
     * @param view The new View need to be replace.
     */
    public void setView(SurveyActivityView view) {
        this.view = view;
    }

    /**
     * @return The number of question
     */
    public int getMaxQuestionNumber() {
        return maxQuestionNumber;
    }

    /**
     * @return The actual question
     */
    public SurveyQuestion getActualSurveyQuestion() {
        return actualSurveyQuestion;
    }

    /**
     * @return The actual section
     */
    public SurveySection getActualSurveySection() {
        return actualSurveySection;
    }

    /**
     * @return The question back stack
     */
    public Stack<SurveyQuestionHistory> getStack() {
        return backStackQuestions;
    }

    /**
     * @return The sub question that will be shown to the driver
     */
    public SurveyQuestion getActualSubQuestion() {
        return actualSubQuestion;
    }


    /**
     * Code here the necessary calls to any method or service to start the Activity.
     *
     * @param surveyApplyRuleId The identifier for the actual survey apply rule
     * @param stopId            The stop identifier
     * @param surveyHistoricId  The actual historic survey
     */
    public void onCreate(Integer surveyApplyRuleId, Integer stopId, Integer surveyHistoricId) {
        actualSurveyApplyRule = surveyService.getSurveyApplyRuleById(surveyApplyRuleId);
        // A fresh stack per onCreate, so a recreated session starts with no back history.
        backStackQuestions = new Stack<SurveyQuestionHistory>();

        try {
            this.surveyHistoricId = surveyHistoricId;
            actualSurveySection = surveyService
                    .getFirstSurveySectionFromSurvey(actualSurveyApplyRule.getSurvey().getId());

            actualSurveyQuestion = surveyService
                    .getFirstSurveyQuestionFromSurveySection(actualSurveySection.getId());

            // Must precede setActualProgress, which divides progress against maxQuestionNumber.
            setMaxQuestionNumber();
            setActualProgress();
            showQuestionFragment(actualSurveyQuestion);
            // Called after actualSurveySection is set, because getSurveyTitle reads the section
            // title.
            setTitle(getSurveyTitle(actualSurveyApplyRule.getSurvey()));
            surveyService.removePreviousAnswers();
            configureSurveyApplied(stopId);
        } catch (MonetException e) {
            // Setup failures go to onSurveyError rather than to the error dialog used by the other
            // handlers.
            view.onSurveyError(e);
        }

    }

    /**
     * On survey back action
     */
    public void onSurveyBack() throws MonetException {
        // Captured before the stack is popped, so the answer of the question being left can still
        // be deleted after the state moves back.
        SurveyQuestion subQuestion = actualSubQuestion;
        SurveyQuestion question = actualSurveyQuestion;

        // An empty stack means nothing was answered or skipped on this path, so back cancels; the
        // deletion below still runs, but for a main question it deletes nothing because the
        // question has not changed.
        if (backStackQuestions.isEmpty()) {
            view.onSurveyCancelled();
        } else {
            SurveyQuestionHistory surveyQuestionHistory = backStackQuestions.pop();
            SurveyQuestion questionFromBackStack = surveyQuestionHistory.getSurveyQuestion();
            // Popping a sub question restores the nearest main question below it on the stack as
            // actualSurveyQuestion, so the parent question is current and progress is computed from it.
            if (questionFromBackStack.isSubQuestion()) {
                actualSubQuestion = questionFromBackStack;
                // Scans from the top of the remaining stack downward; if only sub-questions
                // remain, actualSurveyQuestion keeps its current value.
                for (int i = backStackQuestions.size() - 1; i >= 0; i--) {
                    SurveyQuestion previousQuestion = backStackQuestions.get(i).getSurveyQuestion();
                    if (!previousQuestion.isSubQuestion()) {
                        actualSurveyQuestion = previousQuestion;
                        break;
                    }
                }
            } else {
                actualSubQuestion = null;
                actualSurveyQuestion = surveyQuestionHistory.getSurveyQuestion();
            }

            actualSurveySection = surveyQuestionHistory
                    .getSurveySection();
            setTitle(getSurveyTitle(actualSurveyApplyRule.getSurvey()));

            // The popped entry is shown as a question fragment whether it is a sub-question or a
            // main one.
            showQuestionFragment(questionFromBackStack);
            setActualProgress();
        }

        deleteLastAnsweredQuestion(question, subQuestion);
    }

    /**
     * While a sub-question was current, its last answer is deleted. Otherwise the old main
     * question's answer is deleted only when back actually moved to a different main question.
     * Example: on Q3, popping Q2 makes Q2 current, and Q3 != Q2, so Q3's last answer is deleted.
     */
    private void deleteLastAnsweredQuestion(SurveyQuestion oldQuestion, SurveyQuestion oldSubQuestion) throws MonetException {
        if (oldSubQuestion != null) {
            surveyService.deleteLastAnswerFromSurveyQuestion(oldSubQuestion);
        } else if (oldQuestion != null && actualSurveyQuestion != null && !oldQuestion.equals(actualSurveyQuestion)) {
            surveyService.deleteLastAnswerFromSurveyQuestion(oldQuestion);
        }
    }

    /**
     * On question answered action
     *
     * @param answers                      The list of answers selected by the driver
     * @param answeredQuestion             The survey question answered by the driver
     * @param surveyQuestionDomainAnswered The answer selected, that may have jump to a another question
     */
    public void onQuestionAnswered(SurveyAnswer[] answers, SurveyQuestion answeredQuestion, SurveyQuestionDomain surveyQuestionDomainAnswered) {
        try {
            // Saving comes first, so a save failure leaves the stack and the current position
            // unchanged.
            surveyService.saveSurveyAnswers(answers, answeredQuestion, actualSurveyApplyRule);
            addAnsweredQuestionToBackStack(answeredQuestion);
            // A non-null domain means the chosen option carries its own jump, which overrides
            // sub-question and sequential flow.
            handleQuestionFlow(answeredQuestion, surveyQuestionDomainAnswered);
        } catch (MonetException e) {
            view.showErrorDialog(e);
        }
    }

    /**
     * On question skipped action
     */
    public void onQuestionSkipped() {
        try {
            // A skipped sub-question continues within its parent's sub-questions, while a skipped
            // main question ignores its sub-questions entirely.
            if (actualSubQuestion != null)
                handleSubQuestionSkip();
            else
                handleSurveyQuestionSkip(actualSurveyQuestion);
        } catch (MonetException e) {
            view.showErrorDialog(e);
        }
    }

    /**
     * View errors are shown in a dialog and not propagated, so the caller's state changes stay in
     * effect.
     */
    private void showQuestionFragment(SurveyQuestion surveyQuestion) {
        try {
            view.showQuestionFragment(surveyQuestion);
        } catch (MonetException e) {
            view.showErrorDialog(e);
        }
    }

    private void showSubQuestionFragment() {
        try {
            view.showSubQuestionFragment(actualSubQuestion);
        } catch (MonetException e) {
            view.showErrorDialog(e);
        }
    }

    /**
     * Sets the max number of the questions based on the actual survey apply rules question
     */
    private void setMaxQuestionNumber() throws MonetException {
        maxQuestionNumber = surveyService.getMaxQuestionNumber(actualSurveyApplyRule.getSurvey().getId());
        view.setMaxProgress(maxQuestionNumber);
    }

    /**
     * Progress depends only on the main question, so moving through sub-questions does not change
     * it.
     */
    private void setActualProgress() throws MonetException {
        view.setActualProgress(surveyService.getRelativeProgressOfQuestion(actualSurveyQuestion, maxQuestionNumber));
    }

    private void setTitle(String title) {
        view.setActivityTitle(title);
    }

    /**
     * Joins survey and section titles with " - "; if only one is non-null, that one is used alone,
     * and if both are null the result is empty. Example: "Delivery" and "Packaging" give "Delivery
     * - Packaging".
     */
    private String getSurveyTitle(Survey survey) {
        StringBuilder stringBuilder = new StringBuilder();
        String surveyTitle = survey.getTitle();
        String sectionTitle = actualSurveySection.getTitle();
        if (surveyTitle != null) {
            stringBuilder.append(survey.getTitle());
        }
        if (sectionTitle != null) {
            if (surveyTitle != null) {
                stringBuilder.append(" - ");
            }
            stringBuilder.append(actualSurveySection.getTitle());
        }

        return stringBuilder.toString();
    }

    /**
     * The stop is set only when found and the route only when loaded; the user, current date and
     * rule are always set. finishSurvey later sends what surveyService.getSurveyApplied returns.
     */
    private void configureSurveyApplied(Integer stopId) throws MonetException {
        SurveyApplied surveyApplied = new SurveyApplied();
        Stop stop = stopService.getStop(stopId);
        if (stop != null) {
            surveyApplied.setStop(stop.getRequestStop());
        }
        Route route = routeService.getLoadedRouteColumns("id");
        if (route != null) {
            surveyApplied.setRoute(route);
        }
        surveyApplied.setUser(driverService.getCurrentDriver().getRequestUser());
        surveyApplied.setWhen(DateUtil.getActualDate());
        surveyApplied.setSurveyApplyRule(actualSurveyApplyRule.getRequestSurveyApplyRule());
        surveyService.createSurveyApplied(surveyApplied);
    }

    /**
     * Records the given question, which may be a sub-question, with the current section.
     */
    private void addAnsweredQuestionToBackStack(SurveyQuestion surveyQuestion) {
        backStackQuestions.push(new SurveyQuestionHistory(actualSurveySection, surveyQuestion));
    }

    /**
     * Records the current main question with the current section; used when a main question is
     * skipped.
     */
    private void addAnsweredQuestionToBackStack() {
        backStackQuestions.push(new SurveyQuestionHistory(actualSurveySection, actualSurveyQuestion));
    }

    private void handleQuestionFlow(SurveyQuestion answeredQuestion, SurveyQuestionDomain surveyQuestionDomainAnswered) throws MonetException {
        if (surveyQuestionDomainAnswered != null) {
            handleQuestionJump(surveyQuestionDomainAnswered);
        } else {
            nextAction(answeredQuestion);
        }
    }

    /**
     * A question-level jump takes the next question only if the service can resolve it by id;
     * otherwise it takes the next section. The IllegalStateException is unchecked, so the
     * MonetException handlers of the callers do not catch it.
     */
    private void handleQuestionJump(SurveyQuestion surveyQuestion) throws MonetException {
        if (surveyQuestion.getNextQuestion() != null && getSurveyQuestion(surveyQuestion.getNextQuestion().getId()) != null) {
            jumpToQuestion(getSurveyQuestion(surveyQuestion.getNextQuestion().getId()));
        } else if (surveyQuestion.getNextSection() != null) {
            jumpToSection(surveyQuestion.getNextSection());
        } else {
            throw new IllegalStateException("Question has no jump");
        }
        setActualProgress();
    }

    /**
     * Unlike the question-level jump, the domain's next question is used as given, without
     * reloading it by id.
     */
    private void handleQuestionJump(SurveyQuestionDomain surveyQuestionDomain) throws MonetException {
        if (surveyQuestionDomain.getNextQuestion() != null) {
            jumpToQuestion(surveyQuestionDomain.getNextQuestion());
        } else if (surveyQuestionDomain.getNextSection() != null) {
            jumpToSection(surveyQuestionDomain.getNextSection());
        } else {
            throw new IllegalStateException("Question has no jump");
        }
        setActualProgress();
    }

    private void jumpToQuestion(SurveyQuestion surveyQuestion) throws MonetException {
        // A sub-question target keeps actualSurveyQuestion as its parent, so progress and
        // back-stack scans still refer to the main question.
        if (surveyQuestion.isSubQuestion()) {
            actualSubQuestion = surveyQuestion;
            showQuestionFragment(actualSubQuestion);
        } else {
            actualSurveyQuestion = surveyQuestion;
            actualSubQuestion = null;
            showQuestionFragment(actualSurveyQuestion);
        }
    }

    /**
     * Entering a section always starts at its first question and clears any sub-question; the
     * title is refreshed because it includes the section title.
     */
    private void jumpToSection(SurveySection surveySection) throws MonetException {
        actualSurveySection = surveySection;
        actualSubQuestion = null;
        actualSurveyQuestion = surveyService.getFirstSurveyQuestionFromSurveySection(actualSurveySection.getId());
        showQuestionFragment(actualSurveyQuestion);
        setTitle(getSurveyTitle(actualSurveyApplyRule.getSurvey()));
    }

    private SurveyQuestion getSurveyQuestion(Integer id) throws MonetException {
        return surveyService.getSurveyQuestion(id);
    }

    /**
     * Order of precedence: the next sub-question first, then a looping question, then a
     * question-level jump, then the sequential next question or section.
     */
    private void nextAction(SurveyQuestion answeredQuestion) throws MonetException {
        boolean navigatedToSubQuestion = navigatesToSubQuestion();
        if (!navigatedToSubQuestion) {
            // A loop question is marked answered and shown again, with any sub-question cleared,
            // so its sub-questions can run again on the next answer.
            if (actualSurveyQuestion.getLoopQuestion()) {
                setActualProgress();
                surveyService.updateQuestionToAnswered(actualSurveyQuestion);
                actualSubQuestion = null;
                showQuestionFragment(actualSurveyQuestion);
            } else if (actualSurveyQuestion.hasJumpToQuestionOrSection()) {
                handleQuestionJump(actualSurveyQuestion);
            } else {
                navigateToNextSectionOrQuestion();
            }
        }
    }

    /**
     * Example: main Q with subs S1, S2. Answering Q shows S1, answering S1 shows S2, and answering
     * S2 returns false, so Q's own rules decide what comes next.
     */
    private boolean navigatesToSubQuestion() throws MonetException {
        return actualSubQuestion == null ? navigatesToFirstSubQuestionFromSurveyQuestion() : navigatesToNextSubQuestionFromSubQuestion();
    }

    private boolean navigatesToFirstSubQuestionFromSurveyQuestion() throws MonetException {
        boolean result;
        SurveyQuestion firstSubQuestionFromActualQuestion = surveyService.getFirstSubQuestionFromQuestion(actualSurveyQuestion);
        if (firstSubQuestionFromActualQuestion != null) {
            applySubQuestion(firstSubQuestionFromActualQuestion);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    private void navigateToNextSectionOrQuestion() throws MonetException {
        // The finish flag wins over any following question or section.
        if (actualSurveyQuestion.getFinishSurvey()) {
            finishSurvey();
        } else {
            // Both lookups run before the choice, and the next question in the section is
            // preferred over moving to the next section.
            SurveyQuestion nextSurveyQuestion = surveyService.getNextQuestion(actualSurveyQuestion);
            SurveySection nextSurveySection = surveyService.getNextSection(actualSurveySection);
            if (nextSurveyQuestion != null) {
                actualSubQuestion = null;
                actualSurveyQuestion = nextSurveyQuestion;
            } else if (nextSurveySection != null) {
                actualSubQuestion = null;
                actualSurveySection = nextSurveySection;
                actualSurveyQuestion = surveyService.getFirstSurveyQuestionFromSurveySection(actualSurveySection.getId());
                // Only a section change alters the title, so it is refreshed here and not in the
                // question branch.
                setTitle(getSurveyTitle(actualSurveyApplyRule.getSurvey()));
            } else {
                finishSurvey();
            }
            setActualProgress();
            showQuestionFragment(actualSurveyQuestion);
        }
    }

    private boolean navigatesToNextSubQuestionFromSubQuestion() throws MonetException {
        boolean result;
        SurveyQuestion nextSubQuestion = surveyService.getNextSubQuestionFromSubQuestion(actualSubQuestion);
        if (nextSubQuestion != null) {
            applySubQuestion(nextSubQuestion);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Sub-questions reached through flow use the sub-question fragment, while back and jumps show
     * them through showQuestionFragment.
     */
    private void applySubQuestion(SurveyQuestion nextSubQuestion) {
        actualSubQuestion = nextSubQuestion;
        showSubQuestionFragment();
    }

    private void finishSurvey() throws MonetException {
        // Sends the applied-survey requests, marks the rule answered in history, and only then
        // tells the view to finish.
        surveyService.sendSurveyRequests(surveyService.getSurveyApplied());
        surveyHistoryService.setSurveyApplyRuleAsAnswered(actualSurveyApplyRule.getId(), surveyHistoricId);
        view.finishSurvey(actualSurveyApplyRule.getId());
    }

    private void handleSubQuestionSkip() throws MonetException {
        // The sub-question is pushed before moving on, so back returns to it.
        addAnsweredQuestionToBackStack(actualSubQuestion);
        // Otherwise nextAction is called with actualSubQuestion still set; its sub-question lookup
        // then returns false again, and the parent's loop, jump or sequential rules apply.
        if (hasNextSubQuestion())
            navigatesToNextSubQuestionFromSubQuestion();
        else
            nextAction(actualSubQuestion);
    }

    /**
     * Queries the service; on the true path the following navigation queries it a second time.
     */
    private boolean hasNextSubQuestion() throws MonetException {
        return surveyService.getNextSubQuestionFromSubQuestion(actualSubQuestion) != null;
    }

    private void handleSurveyQuestionSkip(SurveyQuestion surveyQuestion) throws MonetException {
        // Pushes actualSurveyQuestion, which is the same question this method received from
        // onQuestionSkipped.
        addAnsweredQuestionToBackStack();
        // The skip bypasses the sub-question and loop checks of nextAction and goes straight to
        // the jump or sequential rule.
        if (surveyQuestion.hasJumpToQuestionOrSection())
            handleQuestionJump(surveyQuestion);
        else
            navigateToNextSectionOrQuestion();
    }

    /**
     * Delegates the clearing to the survey service; the presenter's state is not changed.
     */
    public void clearAllFieldsSelectedEntities() throws MonetException {
        surveyService.clearAllFieldsSelectedEntities();
    }
}
