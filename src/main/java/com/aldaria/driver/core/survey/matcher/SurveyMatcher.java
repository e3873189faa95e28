/*
 * Selects which survey rules apply to an object by deserializing each rule's JSON into
 * SurveyFilter arrays. A rule is kept when every filter matches and survey history does not report
 * it answered. Each filter's attr is a dotted path: the first segment picks a root object, and the
 * remaining segments are followed by reflection, with collections flattened along the way. A
 * filter passes when any value reached at the end of the path matches through the type-specific
 * matcher.
 */
package com.aldaria.driver.core.survey.matcher;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.AbstractUDF;
import com.aldaria.driver.core.domain.Location;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.SurveyApplyRule;
import com.aldaria.driver.core.domain.SurveyFilter;
import com.aldaria.driver.core.domain.SurveyType;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.service.DriverService;
import com.aldaria.driver.core.service.EquipmentService;
import com.aldaria.driver.core.service.HoursOfServiceService;
import com.aldaria.driver.core.service.LocationService;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.service.SurveyHistoryService;
import com.aldaria.driver.core.service.SurveyService;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.serializer.SerializerUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

@Singleton
public class SurveyMatcher {

    /**
     * These attr prefixes are tested with startsWith, in declaration order, so any attr that
     * begins with one of them, such as "Stop.status", selects that root.
     */
    private static final String STOP = "Stop";
    private static final String LOCATION = "Location";
    private static final String ROUTE = "Route";
    private static final String HOURS_OF_SERVICE = "HoursOfService";
    private static final String DRIVER = "Driver";
    private static final String EQUIPMENT = "Equipment";

    @Inject
    DriverService driverService;
    @Inject
    EquipmentService equipmentService;
    @Inject
    HoursOfServiceService hoursOfServiceService;
    @Inject
    I18N i18N;
    @Inject
    LocationService locationService;
    @Inject
    Logger logger;
    @Inject
    RouteService routeService;
    @Inject
    SurveyHistoryService surveyHistoryService;
    @Inject
    SurveyService surveyService;


    @Inject
    BooleanMatcher booleanMatcher;
    @Inject
    FloatMatcher floatMatcher;
    @Inject
    IntMatcher intMatcher;
    @Inject
    StringMatcher stringMatcher;
    @Inject
    UDFMatcher udfMatcher;

    /**
     * Target type used to deserialize a rule's JSON criteria into a filter array.
     */
    private final Class<? extends SurveyFilter[]> surveyFilterArrayClass = SurveyFilter[].class;

    /**
     * Returns an empty list when object or surveyType is null. A rule whose JSON fails to
     * deserialize is logged and skipped without affecting the others. A rule with no JSON has no
     * filters, so it applies unless already answered.
     */
    public List<SurveyApplyRule> getSurveys(Object object, SurveyType surveyType, Integer surveyObjectIdToHistory) {
        List<SurveyApplyRule> surveyApplyRules = new ArrayList<SurveyApplyRule>();

        if (object != null && surveyType != null) {

            List<SurveyApplyRule> possibleRules = surveyService.getSurveyApplyRulesByType(surveyType);

            for (SurveyApplyRule surveyApplyRule : possibleRules) {

                try {
                    if (hasMatch(object, getSurveyFilters(surveyApplyRule))) {
                        if (!surveyHistoryService.isAnswered(surveyApplyRule.getId(), surveyObjectIdToHistory)) {
                            surveyApplyRules.add(surveyApplyRule);
                        }
                    }
                } catch (MonetException e) {
                    logger.e("Error to convert json survey criteria", e);
                }

            }
        }

        return surveyApplyRules;
    }

    /**
     * Applies no filters at all: every rule of the type is returned unless history marks it
     * answered for the given id.
     */
    public List<SurveyApplyRule> getSurveysOnDuty(SurveyType surveyType, Integer surveyObjectIdToHistory) {
        List<SurveyApplyRule> surveyApplyRules = new ArrayList<SurveyApplyRule>();

            List<SurveyApplyRule> possibleRules = surveyService.getSurveyApplyRulesByType(surveyType);

            for (SurveyApplyRule surveyApplyRule : possibleRules) {
                if (!surveyHistoryService.isAnswered(surveyApplyRule.getId(), surveyObjectIdToHistory)) {
                    surveyApplyRules.add(surveyApplyRule);
                }
            }
        return surveyApplyRules;
    }

    /**
     * Returns null when no prefix applies, or when a Location filter is used with an object that
     * is not a Stop. hasMatch treats that null as a failed rule.
     */
    private Object getObjectToMatch(Object object, SurveyFilter surveyFilter) {
        Object objectToMatch;
        if (surveyFilter.getAttr().startsWith(STOP)) {
            objectToMatch = object;

        } else if (surveyFilter.getAttr().startsWith(LOCATION)) {
            if (!(object instanceof Stop)) {
                objectToMatch = null;
            } else {
                objectToMatch = getLocationFromStop((Stop) object);
            }
        } else if (surveyFilter.getAttr().startsWith(ROUTE)) {
            objectToMatch = routeService.getLoadedRoute();

        } else if (surveyFilter.getAttr().startsWith(HOURS_OF_SERVICE)) {
            objectToMatch = hoursOfServiceService.getCurrentHoursOfService();

        } else if (surveyFilter.getAttr().startsWith(DRIVER)) {
            objectToMatch = driverService.getCurrentDriver();

        } else if (surveyFilter.getAttr().startsWith(EQUIPMENT)) {
            objectToMatch = equipmentService.getCurrentEquipment();

        } else {
            objectToMatch = null;
        }

        return objectToMatch;

    }

    /**
     * Returns null for a stop at its default location; otherwise the stop's location is reloaded
     * by id through the location service.
     */
    private Location getLocationFromStop(Stop stop) {

        return stop.isDefaultLocation(stop.getLocation(i18N)) ? null : locationService.getLocationByIdWithType(stop.getLocation().getId());
    }

    /**
     * Filters are combined with AND, so an empty array yields true. A NumberFormatException from
     * any numeric operand fails the whole rule, not just one filter.
     */
    public boolean hasMatch(Object object, SurveyFilter[] surveyFilterArray) {
        try {

            for (SurveyFilter surveyFilter : surveyFilterArray) {
                Object actualObject = getObjectToMatch(object, surveyFilter);

                if (actualObject == null) {
                    return false;
                }

                // Example: "Stop.location.city" splits into ["Stop","location","city"]; split
                // takes a regex, hence the bracketed dot.
                String[] fields = surveyFilter.getAttr().split("[.]");

                if (!validateFields(surveyFilter, actualObject, fields)) {
                    return false;
                }
            }

            return true;
        } catch (NumberFormatException e) {
            logger.e("Error to convert survey criteria to number", e);
            return false;
        }
    }

    /**
     * Each path step replaces the set of candidates with the named field of every candidate. If
     * the set becomes empty, for instance on a missing field, the filter fails; otherwise one
     * matching value is enough.
     */
    private boolean validateFields(SurveyFilter surveyFilter, Object actualObject, String[] fields) {
        Collection<Object> finalCollectionToMatch = new ArrayList<Object>();
        finalCollectionToMatch.add(actualObject);

        // The first path element names the root object; follow the remaining ones as fields
        for (int x = 1; x < fields.length; x++) {
            finalCollectionToMatch = getFieldObject(finalCollectionToMatch, fields[x]);
        }


        for (Object objectToMatch : finalCollectionToMatch) {
            if (hasMatch(objectToMatch, surveyFilter)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Objects lacking the field and null field values are dropped. A Collection value adds its
     * elements instead of itself, flattening one level, so a path through a list field reaches
     * that field on each element.
     */
    private Collection<Object> getFieldObject(Collection<Object> actualObjects, String name) {
        Collection<Object> collection = new ArrayList<Object>();

        for (Object actualObject : actualObjects) {
            Field field = getField(actualObject, name);

            Object fieldValue = getObject(actualObject, field);
            if (fieldValue != null) {
                if (fieldValue instanceof Collection) {
                    collection.addAll((Collection<?>) fieldValue);
                } else {
                    collection.add(fieldValue);
                }
            }


        }

        return collection;
    }

    /**
     * A null field and an IllegalAccessException both yield null, which getFieldObject drops as it
     * does a missing field.
     */
    private Object getObject(Object actualObject, Field field) {
        Object result = null;
        if (field != null) {
            try {
                result = field.get(actualObject);
            } catch (IllegalAccessException e) {
                //Ignore
            }

        }
        return result;
    }

    /**
     * Gathers the declared fields of the runtime class and then of each superclass, so private and
     * inherited fields are found. The first name match wins, which means a subclass field hides a
     * parent field of the same name.
     */
    private Field getField(Object actualObject, String name) {
        List<Field> fields = new ArrayList<Field>();
        Collections.addAll(fields, actualObject.getClass().getDeclaredFields());
        Class superClass = actualObject.getClass().getSuperclass();
        while (superClass != null) {
            Collections.addAll(fields, superClass.getDeclaredFields());
            superClass = superClass.getSuperclass();
        }


        for (Field field : fields) {
            if (field.getName().equals(name)) {
                field.setAccessible(true);
                return field;
            }
        }

        return null;
    }

    /**
     * Chooses a matcher by runtime type; values of any other type, such as Long or Double, never
     * match. Each shared matcher keeps the value set here, so setValue must come directly before
     * its hasMatch call.
     */
    private boolean hasMatch(Object actualObject, SurveyFilter surveyFilter) {
        if (actualObject instanceof Integer) {
            intMatcher.setValue((Integer) actualObject);
            if (intMatcher.hasMatch(surveyFilter)) {
                return true;
            }
        } else if (actualObject instanceof String) {
            stringMatcher.setValue((String) actualObject);
            if (stringMatcher.hasMatch(surveyFilter)) {
                return true;
            }
        } else if (actualObject instanceof Boolean) {
            booleanMatcher.setValue((Boolean) actualObject);
            if (booleanMatcher.hasMatch(surveyFilter)) {
                return true;
            }
        } else if (actualObject instanceof Float) {
            floatMatcher.setValue((Float) actualObject);
            if (floatMatcher.hasMatch(surveyFilter)) {
                return true;
            }
        } else if (isUdfCollection(actualObject)) {
            udfMatcher.setValue((AbstractUDF) actualObject);

            if (udfMatcher.hasMatch(surveyFilter)) {
                return true;
            }
        }

        return false;
    }

    private boolean isUdfCollection(Object o) {
        return o instanceof AbstractUDF;
    }

    private SurveyFilter[] getSurveyFilters(SurveyApplyRule surveyApplyRule) throws MonetException {

        // A null JSON rule gives an empty filter array, which hasMatch accepts for any object.
        // Parse failures propagate as MonetException to getSurveys.
        return surveyApplyRule.getJsonRule() == null ? new SurveyFilter[0] : SerializerUtil.fromToObject(surveyApplyRule.getJsonRule(), surveyFilterArrayClass);
    }
}
