/*
 * Fetches survey definitions from the network and stores each one locally as a tree: survey, apply
 * rules, sections, questions, one level of sub-questions and question domains. Each child is
 * linked to its parent before it is saved. While saving, jump targets (next question or next
 * section) are replaced by the matching objects of the same survey, and entity questions get their
 * restriction results. The remaining methods read and update the stored survey as it is answered.
 * sendSurveyRequests strips the stored answers down to keys and ids and queues them as an
 * asynchronous request.
 */
package com.aldaria.driver.core.service;

import android.util.Pair;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.SurveyAnswerDao;
import com.aldaria.driver.core.dao.SurveyAppliedDao;
import com.aldaria.driver.core.dao.SurveyApplyRuleDao;
import com.aldaria.driver.core.dao.SurveyDao;
import com.aldaria.driver.core.dao.SurveyQuestionDao;
import com.aldaria.driver.core.dao.SurveyQuestionDomainDao;
import com.aldaria.driver.core.dao.SurveySectionDao;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.Survey;
import com.aldaria.driver.core.domain.SurveyAnswer;
import com.aldaria.driver.core.domain.SurveyApplied;
import com.aldaria.driver.core.domain.SurveyApplyRule;
import com.aldaria.driver.core.domain.SurveyQuestion;
import com.aldaria.driver.core.domain.SurveyQuestionDomain;
import com.aldaria.driver.core.domain.SurveySection;
import com.aldaria.driver.core.domain.SurveyType;
import com.aldaria.driver.core.network.RequestNetwork;
import com.aldaria.driver.core.network.SurveyNetwork;
import com.aldaria.driver.core.util.CollectionUtil;
import com.aldaria.driver.core.util.RequestBuilder;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Singleton
public class SurveyService extends GenericService<Survey> {

    @Inject
    SurveyDao surveyDao;
    @Inject
    SurveyApplyRuleDao surveyApplyRuleDao;
    @Inject
    SurveySectionDao surveySectionDao;
    @Inject
    SurveyQuestionDao surveyQuestionDao;
    @Inject
    SurveyQuestionDomainDao surveyQuestionDomainDao;
    @Inject
    SurveyAppliedDao surveyAppliedDao;
    @Inject
    SurveyAnswerDao surveyAnswerDao;
    @Inject
    EntityService entityService;

    @Inject
    RequestNetwork requestNetwork;
    @Inject
    SurveyNetwork surveyNetwork;

    @Inject
    public SurveyService() {
    }

    /**
     * Clears every survey table, including applied surveys and answers, before the fetch, so a
     * failed fetch leaves them empty. The fetched list is returned, not saved here.
     */
    public List<Survey> retrieveHoursOfServiceSurveys() throws MonetException {
        deleteAll();
        return surveyNetwork.retrieveHoursOfServiceSurveys();
    }

    /**
     * Runs on the io scheduler and delivers on the main thread. A single null item signals that
     * the route surveys were replaced locally. Local data is cleared after the fetch, so a failed
     * fetch keeps the stored surveys.
     */
    public Observable<Object> retrieveAndSaveRouteSurveys() {
        return Observable.create(subscriber -> {
            try {
                List<Survey> surveys = retrieveRouteSurveys();
                // deleteAll also drops applied surveys and answers, not only survey definitions,
                // so any survey in progress is lost once the new ones are stored.
                deleteAll();
                createOrUpdate(surveys);
                subscriber.onNext(null);
            } catch (MonetException e) {
                subscriber.onError(e);
            }
            subscriber.onCompleted();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public List<Survey> retrieveRouteSurveys() throws MonetException {
        return surveyNetwork.retrieveRouteSurveys();
    }

    @Override
    public void createOrUpdate(Survey survey) throws MonetException {
        // The survey is written first, so the rules and sections that point to it are saved after
        // their parent. Its apply-rule and section collections are iterated directly and must not
        // be null.
        surveyDao.createOrUpdate(survey);
        List<SurveyApplyRule> surveyApplyRules = new ArrayList<>();
        for (SurveyApplyRule surveyApplyRule : survey.getSurveyApplyRules()) {
            surveyApplyRule.setSurvey(survey);
            surveyApplyRules.add(surveyApplyRule);
        }
        // Rules go to the DAO in one batch, and the batch call is skipped when the survey has
        // none.
        if (!CollectionUtil.isEmpty(surveyApplyRules)) {
            surveyApplyRuleDao.createOrUpdate(surveyApplyRules);
        }
        for (SurveySection section : survey.getSurveySections()) {
            section.setSurvey(survey);
            createOrUpdateSurveySection(section, survey);
        }
    }

    @Override
    public void createOrUpdate(Collection<Survey> surveys) throws MonetException {
        // Saves one survey at a time; an exception stops the loop and leaves the surveys already
        // written in place.
        for (Survey survey : surveys) {
            createOrUpdate(survey);
        }
    }

    public List<SurveyApplyRule> getSurveyApplyRulesByType(SurveyType surveyType) {
        List<SurveyApplyRule> surveyApplyRules;
        try {
            surveyApplyRules = surveyApplyRuleDao.getSurveyApplyRulesByType(surveyType);
        } catch (MonetException e) {
            // A DAO failure is only logged and returns an empty list, so callers cannot tell a
            // failure from a type with no rules.
            logger.e("getSurveyApplyRulesByType", e);
            surveyApplyRules = Collections.emptyList();
        }
        return surveyApplyRules;
    }

    public SurveyApplyRule getSurveyApplyRuleById(Integer surveyId) {
        SurveyApplyRule surveyApplyRule = null;
        try {
            surveyApplyRule = surveyApplyRuleDao.queryForId(surveyId);
        } catch (MonetException e) {
            // Returns null both when no rule has this id and when the query fails.
            logger.e("getSurveyApplyRuleById", e);
        }
        return surveyApplyRule;
    }

    public void sendSurveyRequests(SurveyApplied surveyApplied) throws MonetException {
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setActionType(AldariaServices.SURVEY_APPLIED);
        // Preparing the body replaces the object's answers with the ordered list read from
        // storage, so the check below tests the stored answers, not the ones the caller passed.
        // For example, with no stored answers the list is empty and no request is queued, although
        // the object has already been stripped.
        requestBuilder.setRequestBodySerialized(prepareSurveyAppliedForRequest(surveyApplied));

        if (surveyApplied.getSurveyAnswers() != null && surveyApplied.getSurveyAnswers().size() > 0) {
            requestBuilder.setService(AldariaServices.SURVEY_APPLIED.getText());
            requestNetwork.makeAsyncRequest(requestBuilder.build());
        }
    }

    private SurveyApplied prepareSurveyAppliedForRequest(SurveyApplied surveyApplied) throws MonetException {
        List<SurveyAnswer> surveyAnswers = new ArrayList<>();
        // Answers come back from the DAO in its order and are changed in place. Each loses its
        // local id, its link back to this applied survey and its entity fields, and keeps only the
        // key of its parent and the id of its question.
        for (SurveyAnswer surveyAnswer : getOrderedQuestion(surveyApplied)) {
            surveyAnswer.setId(null);
            if (surveyAnswer.getParentSurveyAnswer() != null) {
                surveyAnswer.setParentSurveyAnswer(getRequestParentAnswer(surveyAnswer.getParentSurveyAnswer()));
            }
            surveyAnswer.setSurveyApplied(null);
            surveyAnswer.setEntityObjectId(null);
            surveyAnswer.setEntityObjectDescription(null);
            SurveyQuestion question = new SurveyQuestion();
            question.setId(surveyAnswer.getQuestion().getId());
            surveyAnswer.setQuestion(question);
            surveyAnswers.add(surveyAnswer);
        }

        // Route and stop are replaced by new objects holding only the route id or the stop key, so
        // the payload does not carry the full stored graph.
        Route route = new Route();
        if (surveyApplied.getRoute() != null) {
            route.setId(surveyApplied.getRoute().getId());
            route.setLastStopIsDestination(null);
            surveyApplied.setRoute(route);
        }
        Stop stop = new Stop();
        if (surveyApplied.getStop() != null) {
            stop.setKey(surveyApplied.getStop().getKey());
            surveyApplied.setStop(stop);
        }

        // The object passed in is changed and returned as the request body, so it no longer
        // matches its stored row.
        surveyApplied.setId(null);
        surveyApplied.setSurveyAnswers(surveyAnswers);
        return surveyApplied;
    }

    /**
     * Only the key is kept. Answers saved through saveSurveyAnswers carry a random UUID key, which
     * still identifies the parent after local ids are set to null.
     */
    private SurveyAnswer getRequestParentAnswer(SurveyAnswer surveyAnswer) {
        SurveyAnswer parentAnswer = new SurveyAnswer();
        parentAnswer.setKey(surveyAnswer.getKey());
        return parentAnswer;
    }

    @Override
    public void deleteAll() {
        // Tables are cleared in this order, and the first failure stops the rest and is only
        // logged. For example, if clearing surveys fails, the sections, questions, domains,
        // applied surveys and answers remain.
        try {
            surveyApplyRuleDao.deleteAll();
            surveyDao.deleteAll();
            surveySectionDao.deleteAll();
            surveyQuestionDao.deleteAll();
            surveyQuestionDomainDao.deleteAll();
            surveyAppliedDao.deleteAll();
            surveyAnswerDao.deleteAll();
        } catch (MonetException e) {
            logger.e("Error to delete surveys", e);
        }
    }

    @Override
    protected GenericDao<Survey> getDao() {
        return surveyDao;
    }

    /**
     * Copies the ids in list order: rules with ids 4 and 9 give {4, 9}, and an empty list gives an
     * empty array.
     */
    public int[] getSurveyApplyRulesIds(List<SurveyApplyRule> surveyApplyRules) {
        int[] surveyApplyRulesId = new int[surveyApplyRules.size()];
        for (int x = 0; x < surveyApplyRules.size(); x++) {
            surveyApplyRulesId[x] = surveyApplyRules.get(x).getId();
        }
        return surveyApplyRulesId;
    }

    /**
     * Null sections are skipped. The section is written before its questions, and the whole survey
     * is passed along so that jumps can resolve to questions in other sections.
     */
    private void createOrUpdateSurveySection(SurveySection section, Survey survey) throws MonetException {
        if (section != null) {
            surveySectionDao.createOrUpdate(section);
            for (SurveyQuestion surveyQuestion : section.getSurveyQuestions()) {
                surveyQuestion.setSurveySection(section);
                createOrUpdateSurveyQuestion(surveyQuestion, survey);
            }
        }
    }

    private void createOrUpdateSurveyQuestion(SurveyQuestion surveyQuestion, Survey survey) throws MonetException {
        if (surveyQuestion != null) {
            // Jumps are resolved before the save, so the stored question points to the objects of
            // this survey. The jump target itself is saved at once, so a question can be written
            // again when its own section's loop reaches it.
            handleJumpToQuestion(surveyQuestion, survey);
            handleJumpToSection(surveyQuestion, survey);

            createOrUpdateSurveyQuestion(surveyQuestion);
            // Sub-questions are handled after their parent is saved, and each one receives the
            // parent's id.
            validateAndCreateOrUpdateSurveySubQuestion(surveyQuestion, survey);
            List<SurveyQuestionDomain> questionDomains = new ArrayList<>();
            for (SurveyQuestionDomain questionDomain : surveyQuestion.getSurveyQuestionDomain()) {
                questionDomain.setSurveyQuestion(surveyQuestion);

                handleJumpToQuestion(questionDomain, survey);
                handleJumpToSection(questionDomain, survey);

                questionDomains.add(questionDomain);
            }
            // Domains are saved in one batch after each has its question link and resolved jumps.
            // The batch call is skipped when there are none.
            if (!questionDomains.isEmpty()) {
                surveyQuestionDomainDao.createOrUpdate(questionDomains);
            }
        }
    }

    /**
     * Same steps as for a top-level question, but without visiting sub-questions, so only one
     * level of sub-questions is stored.
     */
    private void createOrUpdateSurveySubQuestion(SurveyQuestion subQuestion, Survey survey) throws MonetException {
        if (subQuestion != null) {
            handleJumpToQuestion(subQuestion, survey);
            handleJumpToSection(subQuestion, survey);

            createOrUpdateSurveyQuestion(subQuestion);
            List<SurveyQuestionDomain> questionDomains = new ArrayList<>();
            for (SurveyQuestionDomain questionDomain : subQuestion.getSurveyQuestionDomain()) {
                questionDomain.setSurveyQuestion(subQuestion);

                handleJumpToQuestion(questionDomain, survey);
                handleJumpToSection(questionDomain, survey);

                questionDomains.add(questionDomain);
            }
            if (!questionDomains.isEmpty()) {
                surveyQuestionDomainDao.createOrUpdate(questionDomains);
            }
        }
    }

    private void validateAndCreateOrUpdateSurveySubQuestion(SurveyQuestion surveyQuestion, Survey survey) throws MonetException {
        List<SurveyQuestion> surveySubQuestions = surveyQuestion.getSubQuestions();
        // A null or empty sub-question list stores nothing.
        if (surveySubQuestions != null && !surveySubQuestions.isEmpty()) {
            for (SurveyQuestion surveySubQuestion : surveySubQuestions) {
                surveySubQuestion.setSurveyParentQuestionID(surveyQuestion.getId());
                createOrUpdateSurveySubQuestion(surveySubQuestion, survey);
            }
        }
    }

    private void handleJumpToSection(SurveyQuestionDomain surveyQuestionDomain, Survey survey) throws MonetException {
        if (surveyQuestionDomain.getNextSection() != null) {
            // Only sections of the same survey are searched by id. When none matches, the next
            // section keeps the object that came from the network. Each match is saved again.
            for (SurveySection surveySection : survey.getSurveySections()) {
                if (surveySection.getId().equals(surveyQuestionDomain.getNextSection().getId())) {
                    surveyQuestionDomain.setNextSection(surveySection);
                    surveySectionDao.createOrUpdate(surveySection);
                }
            }
        }
    }

    private void handleJumpToQuestion(SurveyQuestionDomain surveyQuestionDomain, Survey survey) throws MonetException {
        if (surveyQuestionDomain.getNextQuestion() != null) {
            // Only the top-level questions of each section are searched, so a jump to a
            // sub-question is not replaced. A match is saved at once through the entity-aware
            // save, before its own jumps are resolved.
            for (SurveySection surveySection : survey.getSurveySections()) {
                for (SurveyQuestion jumpToSurveyQuestion : surveySection.getSurveyQuestions()) {
                    if (jumpToSurveyQuestion.getId().equals(surveyQuestionDomain.getNextQuestion().getId())) {
                        surveyQuestionDomain.setNextQuestion(jumpToSurveyQuestion);
                        createOrUpdateSurveyQuestion(jumpToSurveyQuestion);
                    }
                }
            }
        }
    }

    private void handleJumpToSection(SurveyQuestion surveyQuestion, Survey survey) throws MonetException {
        if (surveyQuestion.getNextSection() != null) {
            // Same section lookup as for domains: match by id, replace the reference and save the
            // section again.
            for (SurveySection surveySection : survey.getSurveySections()) {
                if (surveySection.getId().equals(surveyQuestion.getNextSection().getId())) {
                    surveyQuestion.setNextSection(surveySection);
                    surveySectionDao.createOrUpdate(surveySection);
                }
            }
        }
    }

    private void handleJumpToQuestion(SurveyQuestion surveyQuestion, Survey survey) throws MonetException {
        if (surveyQuestion.getNextQuestion() != null) {
            // Same question lookup as for domains. A question that jumps to itself matches and is
            // saved here before its own save.
            for (SurveySection surveySection : survey.getSurveySections()) {
                for (SurveyQuestion jumpToSurveyQuestion : surveySection.getSurveyQuestions()) {
                    if (jumpToSurveyQuestion.getId().equals(surveyQuestion.getNextQuestion().getId())) {
                        surveyQuestion.setNextQuestion(jumpToSurveyQuestion);
                        createOrUpdateSurveyQuestion(jumpToSurveyQuestion);
                    }
                }
            }
        }
    }

    private void createOrUpdateSurveyQuestion(SurveyQuestion surveyQuestion) throws MonetException {
        // Entity data is fetched before the save, so the restriction result is stored with the
        // question.
        handleEntityQuestion(surveyQuestion);
        surveyQuestionDao.createOrUpdate(surveyQuestion);
    }

    private void handleEntityQuestion(SurveyQuestion surveyQuestion) throws MonetException {
        // Questions without an entity are saved unchanged. With an entity, the entity is saved
        // first and the restriction result comes from one of two requests. With no domains, the
        // question's restriction selects the entities. With domains, their entity object ids
        // select them, copied into a list because the helper takes a List.
        if (surveyQuestion.getEntity() != null) {
            entityService.createOrUpdate(surveyQuestion.getEntity());
            if (surveyQuestion.getSurveyQuestionDomain().size() == 0) {
                surveyQuestion.setRestrictionResult(entityService.requestEntities(
                        surveyQuestion.getEntity().getName(),
                        surveyQuestion.getEntityProjection(),
                        surveyQuestion.getEntityRestriction()));
            } else {
                surveyQuestion.setRestrictionResult(entityService.requestEntitiesIds(
                        surveyQuestion.getEntity().getName(),
                        surveyQuestion.getEntityProjection(),
                        getEntityObjectIdsFromSurveyQuestionDomain(new ArrayList<>(surveyQuestion.getSurveyQuestionDomain()))));
            }
        }
    }

    /**
     * Turns each domain's entity object id into text in domain order; domains with ids 7 and 12
     * give ["7", "12"].
     */
    private List<String> getEntityObjectIdsFromSurveyQuestionDomain(List<SurveyQuestionDomain> surveyQuestionDomains) {
        List<String> ids = new ArrayList<>();
        for (SurveyQuestionDomain surveyQuestionDomain : surveyQuestionDomains) {
            ids.add(String.valueOf(surveyQuestionDomain.getEntityObjectId()));
        }
        return ids;
    }

    public int getMaxQuestionNumber(int surveyId) throws MonetException {
        return surveyDao.getMaxQuestionNumber(surveyId);
    }

    public SurveySection getFirstSurveySectionFromSurvey(int surveyId) throws MonetException {
        return surveySectionDao.getFirstSurveySectionFromSurvey(surveyId);
    }

    public SurveyQuestion getFirstSurveyQuestionFromSurveySection(int surveySectionId) throws MonetException {
        return surveyQuestionDao.getFirstSurveyQuestionFromSurveySection(surveySectionId);
    }

    public SurveySection getNextSection(SurveySection surveySection) throws MonetException {
        return surveySectionDao.getNextSection(surveySection);
    }

    public SurveyQuestion getNextQuestion(SurveyQuestion surveyQuestion) throws MonetException {
        return surveyQuestionDao.getNextQuestion(surveyQuestion);
    }

    public SurveyQuestion getFirstSubQuestionFromQuestion(SurveyQuestion surveyQuestion) throws MonetException {
        return surveyQuestionDao.getFirstSubQuestionFromQuestion(surveyQuestion);
    }

    public SurveyQuestion getNextSubQuestionFromSubQuestion(SurveyQuestion subQuestion) throws MonetException {
        return surveyQuestionDao.getNextSubQuestionFromSubQuestion(subQuestion);
    }

    public SurveyQuestion getSurveyQuestion(Integer id) throws MonetException {
        return surveyQuestionDao.getQuestion(id);
    }

    /**
     * Creates a new row and never updates an existing one.
     */
    public void createSurveyApplied(SurveyApplied surveyApplied) throws MonetException {
        surveyAppliedDao.create(surveyApplied);
    }

    public void saveSurveyAnswers(SurveyAnswer[] surveyAnswers, SurveyQuestion surveyQuestion, SurveyApplyRule surveyApplyRule) throws MonetException {
        // Each answer gets a question stub holding the id of the question's request question, a
        // fresh random UUID key and the applied survey found for the rule. The applied survey is
        // looked up again for every answer. An empty array saves nothing.
        for (SurveyAnswer surveyAnswer : surveyAnswers) {
            SurveyQuestion question = new SurveyQuestion();
            question.setId(surveyQuestion.getRequestSurveyQuestion().getId());
            surveyAnswer.setQuestion(question);
            surveyAnswer.setKey(UUID.randomUUID().toString());
            surveyAnswer.setSurveyApplied(surveyAppliedDao.getSurveyAppliedFromSurveyApplyRule(surveyApplyRule));
            surveyAnswerDao.create(surveyAnswer);
        }
    }

    /**
     * Answers are deleted before applied surveys, then every question's answered flag is reset.
     * Unlike deleteAll, survey definitions are kept.
     */
    public void removePreviousAnswers() throws MonetException {
        surveyAnswerDao.deleteAll();
        surveyAppliedDao.deleteAll();
        surveyQuestionDao.updateQuestionsToNotAnswered();
    }

    public int getRelativeProgressOfQuestion(SurveyQuestion surveyQuestion, int totalQuestions) throws MonetException {
        return surveyQuestionDao.getRelativeProgressOfQuestion(surveyQuestion, totalQuestions);
    }

    public void updateQuestionToAnswered(SurveyQuestion surveyQuestion) throws MonetException {
        // The flag is set on the caller's object, which is then written whole, so any other
        // unsaved changes on it are stored too.
        surveyQuestion.setAnswered(true);
        surveyQuestionDao.update(surveyQuestion);
    }

    public boolean isSurveyQuestionAnswered(SurveyQuestion surveyQuestion) throws MonetException {
        return surveyQuestionDao.isSurveyQuestionAnswered(surveyQuestion);
    }

    public String getParentQuestionDescription(int surveyQuestionId) throws MonetException {
        return surveyAnswerDao.getParentQuestionDescription(surveyQuestionId);
    }

    public SurveyApplied getSurveyApplied() throws MonetException {
        // Returns whichever applied row the DAO yields first.
        return surveyAppliedDao.queryForFirst();
    }

    public SurveyAnswer getLastAnswerFromQuestion(SurveyQuestion surveyQuestion) throws MonetException {
        return surveyAnswerDao.getLastAnswerFromQuestion(surveyQuestion);
    }

    public List<SurveyAnswer> getOrderedQuestion(SurveyApplied surveyApplied) throws MonetException {
        return surveyAnswerDao.getOrderedQuestion(surveyApplied);
    }

    public void deleteLastAnswerFromSurveyQuestion(SurveyQuestion surveyQuestion) throws MonetException {
        surveyAnswerDao.deleteLastAnswerFromSurveyQuestion(surveyQuestion);
    }

    public List<Pair<SurveyAnswer, SurveyAnswer>> getAnswersFromEntitySurveyQuestion(SurveyQuestion surveyQuestion) throws MonetException {
        List<Pair<SurveyAnswer, SurveyAnswer>> formattedAnswers = new ArrayList<>();
        // The question id must not be null because it is unboxed. Each answer triggers one more
        // query for the answer linked to it through a sub-question, and the pairs keep the order
        // of the first query.
        List<SurveyAnswer> answers = surveyAnswerDao.getAnswersFromSurveyQuestion(surveyQuestion.getId().intValue());
        for (SurveyAnswer surveyAnswer : answers) {
            SurveyAnswer selectedAnswerEntity = surveyAnswerDao.getSurveyAnswerFromSubQuestion(surveyAnswer.getId());
            formattedAnswers.add(Pair.create(surveyAnswer, selectedAnswerEntity));
        }
        return formattedAnswers;
    }

    public void deleteAnswersFromSelectedEntitySurveyQuestion(SurveyAnswer surveyAnswer) throws MonetException {
        surveyAnswerDao.deleteAnswersFromSelectedEntitySurveyQuestion(surveyAnswer);
    }

    public void updateSurveyQuestion(SurveyQuestion surveyQuestion) throws MonetException {
        surveyQuestionDao.update(surveyQuestion);
    }

    public void clearAllFieldsSelectedEntities() throws MonetException {
        surveyQuestionDao.clearAllFieldsSelectedEntities();
    }
}
