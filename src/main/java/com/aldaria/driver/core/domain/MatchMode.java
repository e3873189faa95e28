/*
 * Four match positions: EXACT, START, END and ANYWHERE.
 */
package com.aldaria.driver.core.domain;

public enum MatchMode {
    EXACT, START, END, ANYWHERE
}
