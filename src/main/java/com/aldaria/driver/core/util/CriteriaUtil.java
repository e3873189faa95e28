package com.aldaria.driver.core.util;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.builder.CriteriaBuilder;
import com.aldaria.driver.core.domain.MonetCriteria;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.serializer.SerializerUtil;

import java.util.List;

/**
 * Builds MonetCriteria and returns it serialized to a string. Serialization failures surface as
 * MonetException.
 */
@Singleton
public final class CriteriaUtil {

    @Inject
    public CriteriaUtil() {}

    public String in(String attribute, List<?> values) throws MonetException {
        // Matches the attribute against any of the values, with the chain joined by or.
        MonetCriteria criteria = new CriteriaBuilder().in(attribute, values, null).or().criteriaChain().build();
        return SerializerUtil.objectToString(criteria);
    }

    /**
     * Sets a single equality criterion directly, without a criteria chain, unlike
     * eqWithCriteriaChan.
     */
    public String eq(String attribute, Object value) throws MonetException {
        MonetCriteria criteria = new MonetCriteria();
        criteria.setAttr(attribute);
        criteria.setEq(value);
        return SerializerUtil.objectToString(criteria);
    }

    public String eqAndGt(String[] attributes, Object[] values) throws MonetException {
        // Both arrays must be non-null and of equal length, at most two. Index 0 becomes an eq
        // clause and index 1 a gt clause, joined by and.
        validateArraySizes(attributes, values);
        // Runs after validation, so a null array reports the null message instead.
        if(attributes.length > 2 || values.length > 2) {
            throw new IllegalArgumentException("Invalid array sizes, valid value is 2");
        }
        MonetCriteria criteria = new CriteriaBuilder().eq(attributes[0], values[0], null).gt(attributes[1], values[1], null)
                .and().criteriaChain().build();
        return SerializerUtil.objectToString(criteria);
    }

    public String eqWithCriteriaChanAnd(String[] attributes, Object[] values) throws MonetException {
        // Unlike eqAndGt, the arrays are not validated here.
        MonetCriteria criteria = new CriteriaBuilder().eq(attributes, values).and().criteriaChain().build();
        return SerializerUtil.objectToString(criteria);
    }

    public String eqWithCriteriaChan(String attribute, Object value) throws MonetException {
        MonetCriteria criteria = new CriteriaBuilder().eq(attribute, value, null).and().criteriaChain().build();
        return SerializerUtil.objectToString(criteria);
    }

    /**
     * The arrays ({@code object1} and {@code object2}) in this method should be non-null and have the same
     * {@code length}, or an {@code IllegalArgumentException} exception will be thrown.
     *
     * @param object1 array, must not be null and must match the length of {@code object2}
     * @param object2 array, must not be null and must match the length of {@code object1}
     */
    private void validateArraySizes(Object[] object1, Object[] object2) {
        if (object1 == null || object2 == null){
            throw new IllegalArgumentException("Invalid value \"null\" for array");
        }
        if (object1.length != object2.length) {
            throw new IllegalArgumentException("Invalid length for array");
        }
    }
}
