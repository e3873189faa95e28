/*
 * Mutable tree of query criteria built through setters only: a leaf sets attr plus one operator
 * field, a group sets and or or to nested instances, and a root sets criteriaChain and sort.
 * Operator fields are typed Object so that a number, text, boolean or list can be carried as is.
 * Nothing here checks that only one operator is set or that leaves and groups are kept apart.
 */
package com.aldaria.driver.core.domain;

import java.util.List;

/**
 * Query criteria sent to the REST server as JSON, field names as written here. A leaf names an
 * attribute path in attr and one operator value (eq, neq, lt, lte, gt, gte, in or isNull); a group
 * holds and/or lists of criteria, and the top level holds criteriaChain and sort. For example,
 * {"criteriaChain":[{"and":[{"attr":"route.id","eq":7}]}]}. Unset fields are left out of the JSON.
 */
public class MonetCriteria {

    private String attr;

    private Object eq;

    private Object neq;

    private Object lt;

    private Object lte;

    private Object gt;

    private Object gte;

    /**
     * An array or a list of values; the attribute must equal one of them.
     */
    private Object in;

    /**
     * true asks for a null attribute, false for a set one.
     */
    private Object isNull;

    /**
     * How a text value in eq or neq is matched; null means the server default.
     */
    private MatchMode matchMode;

    /**
     * Sort direction, used by the criteria in sort.
     */
    private Type type;

    private List<MonetCriteria> criteriaChain;

    /**
     * and and or may both be set on one instance; each list holds nested criteria that may
     * themselves be groups, so criteria nest to any depth.
     */
    private List<MonetCriteria> and;

    private List<MonetCriteria> or;

    private List<MonetCriteria> sort;

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public void setEq(Object eq) {
        this.eq = eq;
    }

    public void setNeq(Object neq) {
        this.neq = neq;
    }

    public void setLt(Object lt) {
        this.lt = lt;
    }

    public void setLte(Object lte) {
        this.lte = lte;
    }

    public void setGt(Object gt) {
        this.gt = gt;
    }

    public void setGte(Object gte) {
        this.gte = gte;
    }

    /**
     * Typed Object so that either an array or a List can be passed without conversion.
     */
    public void setIn(Object in) {
        this.in = in;
    }

    public void setIsNull(Object isNull) {
        this.isNull = isNull;
    }

    public void setMatchMode(MatchMode matchMode) {
        this.matchMode = matchMode;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setCriteriaChain(List<MonetCriteria> criteriaChain) {
        this.criteriaChain = criteriaChain;
    }

    public void setAnd(List<MonetCriteria> and) {
        this.and = and;
    }

    public void setOr(List<MonetCriteria> or) {
        this.or = or;
    }

    public void setSort(List<MonetCriteria> sort) {
        this.sort = sort;
    }
}
