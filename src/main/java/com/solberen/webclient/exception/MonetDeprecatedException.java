/*
 * Checked exception with no members, outside the MonetException hierarchy.
 */
package com.solberen.webclient.exception;

public class MonetDeprecatedException extends Exception {
}
