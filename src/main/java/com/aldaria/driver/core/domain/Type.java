/*
 * Two-value order direction, ASC or DESC, carrying no extra data.
 */
package com.aldaria.driver.core.domain;

public enum Type {
	ASC, DESC
}
