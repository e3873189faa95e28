/*
 * Collects filter conditions into a MonetCriteria tree in stages. Operator methods such as eq, gt
 * or isNull stage conditions in one list per operator, and and() or or() moves everything staged
 * into the pending and or or group. criteriaChain() packs the pending groups into one chain
 * element, and build() returns a MonetCriteria whose criteriaChain holds those elements. Every
 * stage lives in the builder's fields, so the calls must follow that order, and build() starts a
 * fresh chain so the builder can be reused.
 */
package com.aldaria.driver.core.builder;

import com.aldaria.driver.core.domain.MatchMode;
import com.aldaria.driver.core.domain.MonetCriteria;
import com.aldaria.driver.core.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CriteriaBuilder {

    /**
     * Scratch list used only inside and() and or(); it is empty again when either of them returns.
     */
    private List<MonetCriteria> criteria = new ArrayList<>();
    private List<MonetCriteria> criteriaChain = new ArrayList<>();
    private List<MonetCriteria> and = new ArrayList<>();
    private List<MonetCriteria> or = new ArrayList<>();

    /**
     * One staging list per operator, each holding the conditions added since the last and(), or()
     * or build() that found nothing grouped.
     */
    private List<MonetCriteria> eq = new ArrayList<>();
    private List<MonetCriteria> neq = new ArrayList<>();
    private List<MonetCriteria> lte = new ArrayList<>();
    private List<MonetCriteria> lt = new ArrayList<>();
    private List<MonetCriteria> gte = new ArrayList<>();
    private List<MonetCriteria> gt = new ArrayList<>();
    private List<MonetCriteria> in = new ArrayList<>();
    private List<MonetCriteria> isNull = new ArrayList<>();


    /**
     * Stages one membership condition for attr; like every operator method it stays staged until
     * and() or or() is called.
     */
    public CriteriaBuilder in(String attr, List<?> in, MatchMode matchMode) {
        MonetCriteria criteriaIn = new MonetCriteria();
        criteriaIn.setAttr(attr);
        criteriaIn.setIn(in);
        criteriaIn.setMatchMode(matchMode);
        this.in.add(criteriaIn);

        return this;
    }

    /**
     * Sets no match mode, and neither does the array form below.
     */
    public CriteriaBuilder isNull(String attr, Object isNull) {
        MonetCriteria criteriaIsNull = new MonetCriteria();
        criteriaIsNull.setAttr(attr);
        criteriaIsNull.setIsNull(isNull);
        this.isNull.add(criteriaIsNull);

        return this;
    }

    /**
     * Pairs attr[i] with isNull[i]; both arrays are checked first, so a null array or a length
     * mismatch throws IllegalArgumentException before anything is staged, and empty arrays stage
     * nothing.
     */
    public CriteriaBuilder isNull(String[] attr, Object[] isNull) {
        final List<MonetCriteria> criteriaIsNulls = new ArrayList<>();
        validateArraySizes(attr, isNull);

        for (int i = 0; i < isNull.length; i++) {
            MonetCriteria criteriaIsNull = new MonetCriteria();
            criteriaIsNull.setAttr(attr[i]);
            criteriaIsNull.setIsNull(isNull[i]);
            criteriaIsNulls.add(criteriaIsNull);
        }

        this.isNull.addAll(criteriaIsNulls);

        return this;
    }

    public CriteriaBuilder eq(String attr, Object eq, MatchMode matchMode) {
        MonetCriteria criteriaEq = new MonetCriteria();
        criteriaEq.setAttr(attr);
        criteriaEq.setEq(eq);
        criteriaEq.setMatchMode(matchMode);
        this.eq.add(criteriaEq);

        return this;
    }

    /**
     * Array form of eq: one condition per index with no match mode set; the neq, lte, lt, gt and
     * gte array forms pair and validate the same way.
     */
    public CriteriaBuilder eq(String[] attr, Object[] eq) {
        final List<MonetCriteria> criteriaEqs = new ArrayList<>();
        validateArraySizes(attr, eq);

        for (int i = 0; i < eq.length; i++) {
            MonetCriteria criteriaEq = new MonetCriteria();
            criteriaEq.setAttr(attr[i]);
            criteriaEq.setEq(eq[i]);
            criteriaEqs.add(criteriaEq);
        }

        this.eq.addAll(criteriaEqs);

        return this;
    }

    public CriteriaBuilder neq(String attr, Object neq, MatchMode matchMode) {
        MonetCriteria criteriaEq = new MonetCriteria();
        criteriaEq.setAttr(attr);
        criteriaEq.setNeq(neq);
        criteriaEq.setMatchMode(matchMode);
        this.neq.add(criteriaEq);

        return this;
    }

    public CriteriaBuilder neq(String[] attr, Object[] neq) {
        final List<MonetCriteria> criteriaNeqs = new ArrayList<>();
        validateArraySizes(attr, neq);

        for (int i = 0; i < neq.length; i++) {
            MonetCriteria criteriaNeq = new MonetCriteria();
            criteriaNeq.setAttr(attr[i]);
            criteriaNeq.setNeq(neq[i]);
            criteriaNeqs.add(criteriaNeq);
        }

        this.neq.addAll(criteriaNeqs);

        return this;
    }

    public CriteriaBuilder lte(String attr, Object lte, MatchMode matchMode) {
        MonetCriteria criteriaLte = new MonetCriteria();
        criteriaLte.setAttr(attr);
        criteriaLte.setLte(lte);
        criteriaLte.setMatchMode(matchMode);
        this.lte.add(criteriaLte);

        return this;
    }

    public CriteriaBuilder lte(String[] attr, Object[] lte) {
        final List<MonetCriteria> criteriaLtes = new ArrayList<>();
        validateArraySizes(attr, lte);

        for (int i = 0; i < lte.length; i++) {
            MonetCriteria criteriaLte = new MonetCriteria();
            criteriaLte.setAttr(attr[i]);
            criteriaLte.setLte(lte[i]);
            criteriaLtes.add(criteriaLte);
        }

        this.lte.addAll(criteriaLtes);

        return this;
    }

    public CriteriaBuilder lt(String attr, Object lt, MatchMode matchMode) {
        MonetCriteria criteriaLt = new MonetCriteria();
        criteriaLt.setAttr(attr);
        criteriaLt.setLt(lt);
        criteriaLt.setMatchMode(matchMode);
        this.lt.add(criteriaLt);

        return this;
    }

    public CriteriaBuilder lt(String[] attr, Object[] lt) {
        final List<MonetCriteria> criteriaLts = new ArrayList<>();
        validateArraySizes(attr, lt);

        for (int i = 0; i < lt.length; i++) {
            MonetCriteria criteriaLt = new MonetCriteria();
            criteriaLt.setAttr(attr[i]);
            criteriaLt.setLt(lt[i]);
            criteriaLts.add(criteriaLt);
        }

        this.lt.addAll(criteriaLts);

        return this;
    }

    public CriteriaBuilder gt(String attr, Object gt, MatchMode matchMode) {
        MonetCriteria criteriaGt = new MonetCriteria();
        criteriaGt.setAttr(attr);
        criteriaGt.setGt(gt);
        criteriaGt.setMatchMode(matchMode);
        this.gt.add(criteriaGt);

        return this;
    }

    public CriteriaBuilder gt(String[] attr, Object[] gt) {
        final List<MonetCriteria> criteriaGts = new ArrayList<>();
        validateArraySizes(attr, gt);

        for (int i = 0; i < gt.length; i++) {
            MonetCriteria criteriaGt = new MonetCriteria();
            criteriaGt.setAttr(attr[i]);
            criteriaGt.setGt(gt[i]);
            criteriaGts.add(criteriaGt);
        }

        this.gt.addAll(criteriaGts);

        return this;
    }

    public CriteriaBuilder gte(String attr, Object gte, MatchMode matchMode) {
        MonetCriteria criteriaGte = new MonetCriteria();
        criteriaGte.setAttr(attr);
        criteriaGte.setGte(gte);
        criteriaGte.setMatchMode(matchMode);
        this.gte.add(criteriaGte);

        return this;
    }

    public CriteriaBuilder gte(String[] attr, Object[] gte) {
        final List<MonetCriteria> criteriaGtes = new ArrayList<>();
        validateArraySizes(attr, gte);

        for (int i = 0; i < gte.length; i++) {
            MonetCriteria criteriaGte = new MonetCriteria();
            criteriaGte.setAttr(attr[i]);
            criteriaGte.setGte(gte[i]);
            criteriaGtes.add(criteriaGte);
        }

        this.gte.addAll(criteriaGtes);

        return this;
    }

    /**
     * Example: eq("a",1,m).gt("b",2,m).and().eq("c",3,m).or().build() finds no chain but pending
     * groups, calls criteriaChain() and returns a criteriaChain of one element with and = [a, b]
     * and or = [c].
     */
    public MonetCriteria build() {
        MonetCriteria monetCriteria = new MonetCriteria();

        // When a chain was built explicitly, only that chain is returned; and or or groups pending
        // since the last criteriaChain() call, and conditions staged without and() or or(), stay
        // in the builder for a later build().
        if (!CollectionUtil.isEmpty(criteriaChain)) {
            monetCriteria.setCriteriaChain(criteriaChain);
            // A fresh list replaces the field instead of clear(), so the list just handed to
            // setCriteriaChain is not emptied through the builder.
            criteriaChain = new ArrayList<>();
        } else if (!CollectionUtil.isEmpty(and) || !CollectionUtil.isEmpty(or)) {
            criteriaChain();
            monetCriteria.setCriteriaChain(criteriaChain);
            criteriaChain = new ArrayList<>();
        } else {
            cleanCriteriaLists();
            monetCriteria = emptyCriteria();
        }

        return monetCriteria;
    }

    /**
     * Appends one chain element holding the current and and or groups, then starts new groups;
     * called with nothing pending, it still appends an element with neither set.
     */
    public CriteriaBuilder criteriaChain() {
        MonetCriteria criteriaChain = new MonetCriteria();

        if (!CollectionUtil.isEmpty(and)) {
            criteriaChain.setAnd(and);
            and = new ArrayList<>();
        }

        if (!CollectionUtil.isEmpty(or)) {
            criteriaChain.setOr(or);
            or = new ArrayList<>();
        }

        this.criteriaChain.add(criteriaChain);

        return this;
    }

    /**
     * Moves all staged conditions into the and group; calling it again before criteriaChain()
     * appends to the same group.
     */
    public CriteriaBuilder and() {
        addAllMonetCriteriaToCriteriaList();

        and.addAll(criteria);
        criteria = new ArrayList<>();

        return this;
    }

    public CriteriaBuilder or() {
        addAllMonetCriteriaToCriteriaList();

        or.addAll(criteria);
        criteria = new ArrayList<>();

        return this;
    }

    /**
     * Gathers staged conditions in a fixed operator order (in, eq, neq, lt, lte, gt, gte, isNull),
     * so an eq added after a gt still lands before it, while order within one operator is kept.
     * The staging lists are then replaced so nothing is moved twice.
     */
    private void addAllMonetCriteriaToCriteriaList() {
        criteria.addAll(in);
        criteria.addAll(eq);
        criteria.addAll(neq);
        criteria.addAll(lt);
        criteria.addAll(lte);
        criteria.addAll(gt);
        criteria.addAll(gte);
        criteria.addAll(isNull);

        cleanCriteriaLists();
    }

    private void cleanCriteriaLists() {
        in = new ArrayList<>();
        eq = new ArrayList<>();
        neq = new ArrayList<>();
        lt = new ArrayList<>();
        lte = new ArrayList<>();
        gt = new ArrayList<>();
        gte = new ArrayList<>();
        isNull = new ArrayList<>();
    }

    /**
     * Shape: criteriaChain = [ { and = [ blank criteria ] } ]. Collections.singletonList makes
     * both lists immutable, so adding to them later throws UnsupportedOperationException.
     */
    private MonetCriteria emptyCriteria() {
        MonetCriteria emptyCriteria = new MonetCriteria();
        MonetCriteria emptyCriteriaChain = new MonetCriteria();
        MonetCriteria emptyAnd = new MonetCriteria();
        emptyCriteriaChain.setAnd(Collections.singletonList(emptyAnd));
        emptyCriteria.setCriteriaChain(Collections.singletonList(emptyCriteriaChain));

        return emptyCriteria;
    }

    /**
     * Checks only the arrays themselves, so null elements inside them are staged as given.
     */
    private void validateArraySizes(Object[] first, Object[] second) {
        if (first == null || second == null) {
            throw new IllegalArgumentException("Invalid value \"null\" for array");
        }

        if (first.length != second.length) {
            throw new IllegalArgumentException("Invalid length for array");
        }

    }
}
