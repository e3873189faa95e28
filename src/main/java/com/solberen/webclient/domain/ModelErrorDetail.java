/*
 * Pairs one model with the ErrorMessage that explains its failure; both are fixed at construction,
 * since there are no setters.
 */
package com.solberen.webclient.domain;

public class ModelErrorDetail<T> {

    private T model;
    private ErrorMessage errorMessage;

    public ModelErrorDetail(T model, ErrorMessage errorMessage) {
        this.model = model;
        this.errorMessage = errorMessage;
    }

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    public T getModel() {
        return model;
    }

}
