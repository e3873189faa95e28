/*
 * HTTP methods a Request can use; POST is its default.
 */
package com.aldaria.driver.core.domain;

public enum RequestMethod {

    GET,
    POST,
    PUT,

}
