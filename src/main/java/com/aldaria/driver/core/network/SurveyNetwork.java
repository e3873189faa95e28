/*
 * Fetches surveys from the remote service in two flavours, hours-of-service and route, by posting
 * a field filter plus a nested criteria tree through the inherited post call. Both public retrieve
 * methods share the same filter string and the same five active-survey conditions; they differ
 * only in the survey-type IN clause. Criteria are built bottom-up. Leaf is-null and IN criteria go
 * into one AND node, and that node is wrapped as the only element of a criteria chain, which is
 * what gets posted. Encoding failures while building the filter are rethrown as MonetException,
 * and a null response becomes an empty list.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.MonetCriteria;
import com.aldaria.driver.core.domain.Survey;
import com.aldaria.driver.core.domain.SurveyType;
import com.aldaria.driver.core.util.FilterBuilder;
import com.solberen.webclient.exception.MonetException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Network class responsible for requesting survey objects.
 */
public class SurveyNetwork extends GenericNetwork<Survey> {

    /**
     * Dotted attribute path that the survey-type IN criterion matches against; it reaches into the
     * surveyApplyRules relation, which the filter also requests in full.
     */
    public static final String SURVEY_TYPE = "surveyApplyRules.surveyType";
    /**
     * The eight hours-of-service types used as the IN set by retrieveHoursOfServiceSurveys.
     */
    private final SurveyType[] hosSurveyTypes = {SurveyType.HOS_ON_DUTY, SurveyType.HOS_OFF_DUTY,
            SurveyType.HOS_START_BREAK, SurveyType.HOS_END_BREAK, SurveyType.HOS_START_DRIVE,
            SurveyType.HOS_END_DRIVE, SurveyType.HOS_START_LUNCH, SurveyType.HOS_END_LUNCH};
    private final SurveyType[] routeSurveyTypes = {SurveyType.ROUTE_START_ROUTE, SurveyType.ROUTE_DEPART_ORIGIN,
            SurveyType.ROUTE_ARRIVE_DESTINATION, SurveyType.ROUTE_COMPLETE_ROUTE, SurveyType.ARRIVE_STOP,
            SurveyType.DEPART_STOP, SurveyType.SERVICE, SurveyType.CANCEL, SurveyType.UNDELIVERABLE,
            SurveyType.REDELIVERY};

    @Inject
    public SurveyNetwork() {
        super(Survey.class);
    }

    /**
     * Posts the shared filter with the HOS criteria and returns the surveys as a fixed-size list
     * backed by the response array; a null response yields an immutable empty list.
     */
    public List<Survey> retrieveHoursOfServiceSurveys() throws MonetException {
        Survey[] surveys;
        try {
            surveys = post(getSurveyFilter(), getSurveyHOSCriteria(), Survey[].class);
        } catch (UnsupportedEncodingException e) {
            throw new MonetException(e);
        }
        return surveys == null ? Collections.<Survey>emptyList() : Arrays.asList(surveys);
    }

    /**
     * Same flow as the HOS lookup, but the type condition lists every SurveyType value rather than
     * the HOS subset.
     */
    public List<Survey> retrieveRouteSurveys() throws MonetException {
        Survey[] surveys;
        try {
            surveys = post(getSurveyFilter(), getSurveyRouteCriteria(), Survey[].class);
        } catch (UnsupportedEncodingException e) {
            throw new MonetException(e);
        }
        return surveys == null ? Collections.<Survey>emptyList() : Arrays.asList(surveys);
    }

    private String getSurveyFilter() throws UnsupportedEncodingException {
        // Service path text followed by the field selection; declared to throw
        // UnsupportedEncodingException, which both retrieve methods convert into MonetException.
        return AldariaServices.SURVEY_FILTER.getText() + createSurveyFilter();
    }

    private String createSurveyFilter() {
        // Requests all top-level fields plus sections, questions, one level of sub-questions, and
        // their domains and entities; for next-question and next-section links and the domain sku,
        // only the id field is requested.
        return new FilterBuilder()
                .addField("*")
                .addField("surveyApplyRules.*")
                .addField("surveySections.*")
                .addField("surveySections.surveyQuestions.*")
                .addField("surveySections.surveyQuestions.nextQuestion.id")
                .addField("surveySections.surveyQuestions.nextSection.id")
                .addField("surveySections.surveyQuestions.subQuestions.*")
                .addField("surveySections.surveyQuestions.subQuestions.surveyQuestionDomain.*")
                .addField("surveySections.surveyQuestions.subQuestions.nextQuestion.id")
                .addField("surveySections.surveyQuestions.subQuestions.nextSection.id")
                .addField("surveySections.surveyQuestions.subQuestions.entity.*")
                .addField("surveySections.surveyQuestions.surveyQuestionDomain.*")
                .addField("surveySections.surveyQuestions.entity.*")
                .addField("surveySections.surveyQuestions.surveyQuestionDomain.sku.id")
                .addField("surveySections.surveyQuestions.surveyQuestionDomain.nextQuestion.id")
                .addField("surveySections.surveyQuestions.surveyQuestionDomain.nextSection.id")
                .build();
    }

    private MonetCriteria getSurveyHOSCriteria() {
        final MonetCriteria endCriteria = new MonetCriteria();
        final List<MonetCriteria> endCriterias = new ArrayList<MonetCriteria>();
        endCriterias.addAll(getActiveSurveyCriteria());
        // The five active-survey conditions and the type IN clause sit side by side in one AND
        // node, so a survey must meet all six to be returned.
        endCriterias.add(getCriteriaIn(hosSurveyTypes));
        endCriteria.setAnd(endCriterias);
        return getMonetCriteria(endCriteria);
    }

    /**
     * Requires a survey to be released, meaning user and date are present, and not closed, meaning
     * user and date are null.
     */
    private List<MonetCriteria> getActiveSurveyCriteria() {
        final List<MonetCriteria> criteriaChain = new ArrayList<MonetCriteria>();
        criteriaChain.add(getIsNullCriteria("userReleased", false));
        criteriaChain.add(getIsNullCriteria("releasedDate", false));
        criteriaChain.add(getIsNullCriteria("userClosed", true));
        criteriaChain.add(getIsNullCriteria("closedDate", true));
        // Requires the parent question id to be null, which limits matches to top-level questions.
        criteriaChain.add(getIsNullCriteria("surveySections.surveyQuestions.parentQuestion.id", true));
        return criteriaChain;
    }

    private MonetCriteria getSurveyRouteCriteria() {
        final MonetCriteria endCriteria = new MonetCriteria();
        final List<MonetCriteria> endCriterias = new ArrayList<MonetCriteria>();
        endCriterias.addAll(getActiveSurveyCriteria());
        // Passing SurveyType.values() builds the IN set from the whole enum, so any type added to
        // SurveyType is included automatically.
        endCriterias.add(getCriteriaIn(SurveyType.values()));
        endCriteria.setAnd(endCriterias);
        return getMonetCriteria(endCriteria);
    }

    /**
     * isNull true asks for the attribute to be null; false asks for it to be present.
     */
    private MonetCriteria getIsNullCriteria(String attr, Boolean isNull) {
        final MonetCriteria monetCriteria = new MonetCriteria();
        monetCriteria.setAttr(attr);
        monetCriteria.setIsNull(isNull);
        return monetCriteria;
    }

    private MonetCriteria getCriteriaIn(SurveyType[] surveyTypes) {
        final MonetCriteria monetCriteria = new MonetCriteria();
        monetCriteria.setAttr(SURVEY_TYPE);
        monetCriteria.setIn(surveyTypes);
        return monetCriteria;
    }

    /**
     * Wraps the AND node as the sole element of a criteria chain; the returned wrapper, not the
     * AND node, is the root sent to the service.
     */
    private MonetCriteria getMonetCriteria(MonetCriteria endCriteria) {
        final MonetCriteria monetCriteria = new MonetCriteria();
        final List<MonetCriteria> criteriaChain = new ArrayList<MonetCriteria>();
        criteriaChain.add(endCriteria);
        monetCriteria.setCriteriaChain(criteriaChain);
        return monetCriteria;
    }

}
