/*
 * Binds the generic DAO to SurveyQuestionDomain rows as an injectable singleton, with no queries
 * of its own.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.SurveyQuestionDomain;

@Singleton
public class SurveyQuestionDomainDao extends GenericDao<SurveyQuestionDomain> {

    @Inject
    public SurveyQuestionDomainDao() {
        super(SurveyQuestionDomain.class);
    }

}
