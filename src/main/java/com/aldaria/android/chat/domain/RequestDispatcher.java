/*
 * Holds the organization id that RequestDispatcherTask sets before sending a dispatcher request.
 */
package com.aldaria.android.chat.domain;

public class RequestDispatcher {
    private int organizacoes;

    public void setOrganizacoes(int organizacoes) {
        this.organizacoes = organizacoes;
    }
}
