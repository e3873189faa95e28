/*
 * Names the two list rules, MERGE and OVERRIDE.
 */
package com.solberen.webclient.domain;

public enum ListRule {
    MERGE, OVERRIDE;
}
