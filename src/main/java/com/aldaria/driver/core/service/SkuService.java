/*
 * Reads, stores and fetches SKUs through a DAO and a network client. For surveys, SKUs are pulled
 * from every question domain, ids not yet stored are found, and only those are requested over the
 * network and saved.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.SkuDao;
import com.aldaria.driver.core.domain.Sku;
import com.aldaria.driver.core.domain.Survey;
import com.aldaria.driver.core.domain.SurveyQuestion;
import com.aldaria.driver.core.domain.SurveyQuestionDomain;
import com.aldaria.driver.core.domain.SurveySection;
import com.aldaria.driver.core.network.SkuNetwork;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Singleton
public class SkuService extends GenericService<Sku> {

    @Inject SkuDao skuDao;
    @Inject SkuNetwork skuNetwork;

    @Inject
    public SkuService() {
    }

    public List<Sku> getSkuIds() {
        return skuDao.getSkuIds();
    }

    /**
     * Example: domains holding SKU ids 5, 5 and 7, with 7 already stored, lead to one request for
     * [5]. When every id is already stored, no network call is made.
     */
    public void retrieveAndDownloadSkusFromSurvey(List<Survey> surveys) throws MonetException {
        List<Sku> allSkus = extractSkuFromSurveyQuestionDomain(surveys);
        Integer[] newSkus = getSkusThatAreNotStored(allSkus);
        if (newSkus.length != 0) {
            Sku[] retrievedSkus = skuNetwork.retrieveSkus(newSkus);
            skuDao.createOrUpdate(retrievedSkus);
        }
    }

    /**
     * Each id is checked against the DAO and added once, keeping first-seen order. If a lookup
     * throws, the error is logged and the ids gathered so far are returned.
     */
    public Integer[] getSkusThatAreNotStored(List<Sku> skus) {
        List<Integer> externalSku = new ArrayList<>();
        try {
            for (Sku sku : skus) {
                if (!skuDao.idExists(sku.getId()) && !externalSku.contains(sku.getId())) {
                     externalSku.add(sku.getId());
                }
            }
        } catch (MonetException e) {
            logger.log("Error to get Skus are not stored", e);
        }
        return externalSku.toArray(new Integer[externalSku.size()]);
    }

    /**
     * Walks surveys, sections, questions and domains in order without null checks on the
     * collections. Domains with no SKU are skipped, and duplicates are kept for the caller to
     * filter.
     */
    public List<Sku> extractSkuFromSurveyQuestionDomain(List<Survey> surveys) {
        List<Sku> skus = new ArrayList<>();
        for (Survey survey : surveys) {
            for (SurveySection surveySection : survey.getSurveySections()) {
                for (SurveyQuestion surveyQuestion : surveySection.getSurveyQuestions()) {
                    for (SurveyQuestionDomain surveyQuestionDomain : surveyQuestion.getSurveyQuestionDomain()) {
                        if (surveyQuestionDomain.getSku() != null) {
                            skus.add(surveyQuestionDomain.getSku());
                        }
                    }
                }
            }
        }
        return skus;
    }

    public void createIfNotExists(Collection<Sku> skus) throws MonetException {
        skuDao.createIfNotExists(skus);
    }

    @Override
    protected GenericDao<Sku> getDao() {
        return skuDao;
    }
}
