/*
 * MonetException carrying a redirect target and whether the redirect is permanent; the address is
 * trimmed when read, and null stays null.
 */
package com.solberen.webclient.exception;

public class RedirectException extends MonetException {

    private String redirectAddress;
    private RedirectExceptionType redirectType;


    public RedirectException(String redirectAddress, RedirectExceptionType type) {
        this.redirectAddress = redirectAddress;
        this.redirectType = type;
    }


    public boolean isPermanent() {
        // A null type counts as not permanent.
        return redirectType == RedirectExceptionType.PERMANENT;
    }

    public String getRedirectAddress() {
        return redirectAddress != null ? redirectAddress.trim() : redirectAddress;
    }


    public static enum RedirectExceptionType {
        PERMANENT, TEMPORARY
    }

}
