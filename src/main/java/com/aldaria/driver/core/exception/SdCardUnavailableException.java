/*
 * MonetException subtype with no members, told apart only by type.
 */
package com.aldaria.driver.core.exception;

import com.solberen.webclient.exception.MonetException;

@SuppressWarnings("serial")
public class SdCardUnavailableException extends MonetException {}
