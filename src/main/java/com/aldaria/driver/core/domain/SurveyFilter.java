/*
 * Read-mostly condition from a rule's JSON: each operator is kept as raw text, and only eq and in
 * can be replaced afterwards.
 */
package com.aldaria.driver.core.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * One condition of a survey apply rule, read from the rule's JSON. attr is a dotted path such as
 * "Stop.location.key"; the operator values are text and are parsed by the matcher that fits the
 * attribute's type.
 */
public class SurveyFilter {

    private String attr;

    private String eq;

    private String ne;

    private String gt;

    private String gte;

    private String lt;

    private String lte;

    /**
     * Empty, not null, when the JSON has no "in" list; the matchers test it with isEmpty.
     */
    private List<String> in = new ArrayList<String>();

    /**
     * Unlike in, notIn has no initializer, so it is null when the JSON has no notIn list and
     * callers must check for null.
     */
    private List<String> notIn;

    public String getAttr() {
        return attr;
    }

    public String getEq() {
        return eq;
    }

    public void setEq(String eq) {
        this.eq = eq;
    }

    public String getNe() {
        return ne;
    }

    public String getGt() {
        return gt;
    }

    public String getGte() {
        return gte;
    }

    public String getLt() {
        return lt;
    }

    public String getLte() {
        return lte;
    }

    public List<String> getIn() {
        return in;
    }

    /**
     * The empty-list default holds only until this is called; a null passed here is returned as is
     * by getIn.
     */
    public void setIn(List<String> in) {
        this.in = in;
    }

    public List<String> getNotIn() {
        return notIn;
    }
}
