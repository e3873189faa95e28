/*
 * Accumulates the outcome of a batch update: models that succeeded go in one list, and failed
 * models with their error go in another. Both lists start empty, and the getters return the live
 * lists, not copies.
 */
package com.solberen.webclient.domain;

import java.util.ArrayList;
import java.util.List;

public class BatchUpdateCriteriaResult<T> {

    private List<T> successModels = new ArrayList<T>();
    private List<ModelErrorDetail<T>> modelErrorDetails = new ArrayList<ModelErrorDetail<T>>();


    public List<T> getSuccessModels() {
        return successModels;
    }

    public List<ModelErrorDetail<T>> getModelErrorDetails() {
        return modelErrorDetails;
    }

    public void addSuccessModel(T t) {
        successModels.add(t);
    }

    public void addModelErrorDetail(ModelErrorDetail<T> modelErrorDetail) {
        modelErrorDetails.add(modelErrorDetail);
    }
}
