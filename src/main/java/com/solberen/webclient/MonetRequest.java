package com.solberen.webclient;

import com.solberen.webclient.exception.MonetException;

/**
 * Implementations come from MonetRequestBuilder.build(); the response type is chosen per call
 * through responseClass.
 */
public interface MonetRequest {

    /**
     * @param path          path postfix to select the service and the operation the service has to execute. e.g.: aldaria-r3/entity/alert/gate/update
     * @param requestBody   content of the request body
     * @param responseClass Class to deserialize the response into
     * @return Content of the response body
     * @throws MonetException
     */
    <ReturnType> ReturnType post(String path, String requestBody, Class<ReturnType> responseClass) throws MonetException;

}
