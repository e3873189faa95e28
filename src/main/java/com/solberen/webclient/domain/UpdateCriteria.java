/*
 * Builds the path and query string for an update: a criteria JSON that lists every selected field
 * as a filter, plus list rules naming which collections are overridden and which are merged.
 */
package com.solberen.webclient.domain;

import java.util.Collection;
import java.util.Set;

public class UpdateCriteria<T> {

    private String serviceName;
    private Set<String> selectedSimpleFields;
    private Set<String> selectedOverrideCollections;
    private Set<String> selectedMergeCollections;


    public String buildQuery(String updateCriteriaServiceName) throws IllegalStateException {

        // At least one of the three sets must be non-empty, and all three must be non-null.
        if (selectedSimpleFields.isEmpty() && selectedOverrideCollections.isEmpty() && selectedMergeCollections.isEmpty()) {
            throw new IllegalStateException("No fields selected in the criteria");
        }

        StringBuilder sb = new StringBuilder();
        // Example: service svc, argument upd, simple {a}, override {b}, merge {c} gives
        // svc/upd?criteria={"filters":["a", "b", "c"], "listRules":
        // [{"type":"OVERRIDE","attr":["b"]},{"type":"MERGE","attr":["c"]}]}.
        sb.append(serviceName).append("/").append(updateCriteriaServiceName).append("?criteria={\"filters\":[");

        appendFields(sb, selectedSimpleFields, selectedOverrideCollections, selectedMergeCollections);

        sb.append("], \"listRules\": [{\"type\":\"OVERRIDE\",\"attr\":[");
        appendFields(sb, selectedOverrideCollections);
        sb.append("]},{\"type\":\"MERGE\",\"attr\":[");
        appendFields(sb, selectedMergeCollections);
        sb.append("]}]}");

        return sb.toString();

    }

    protected void appendFields(StringBuilder sb, Collection<String>... coll) {
        // The flag spans all collections, so commas also fall between collections, and empty ones
        // add nothing.
        boolean first = true;
        for (Collection<String> c : coll) {
            for (String s : c) {
                if (first) {
                    first = false;
                } else {
                    sb.append(", ");
                }
                sb.append("\"").append(s).append("\"");
            }
        }
    }

}
