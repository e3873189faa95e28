/*
 * How a Request body is sent: as JSON or as multipart.
 */
package com.aldaria.driver.core.domain;

public enum RequestType {

    JSON,
    MULTIPART

}
