/*
 * Fluent builder that collects connection settings and produces MonetRequest instances backed by
 * AbstractMonetRequest. Each setter stores one value and returns the builder for chaining. build()
 * then creates an inner request object that reads those fields whenever it is asked, and uses the
 * superclass default for any field left null. Because the request reads the builder's fields live,
 * changing the builder after build() also changes requests it has already built.
 */
package com.solberen.webclient;

import com.aldaria.serialization.Serializer;
import com.solberen.webclient.domain.ServerContext;
import com.solberen.webclient.http.MonetHttpClient;

public final class MonetRequestBuilder {

    private ServerContext serverContext;
    private MonetHttpClient monetHttpClient;
    private Serializer serializer;
    private String contentType;
    private String userAgent;
    private String aldaRiaModule;
    /**
     * Boxed so that null can mean the caller never chose a value, which lets the superclass
     * default apply.
     */
    private Boolean retry;


    /**
     * Private so that instances come only from create().
     */
    private MonetRequestBuilder() {
    }

    public static MonetRequestBuilder create() {
        return new MonetRequestBuilder();
    }

    public MonetRequestBuilder toServer(ServerContext server) {
        this.serverContext = server;
        return this;
    }

    public MonetRequestBuilder httpClient(MonetHttpClient client) {
        this.monetHttpClient = client;
        return this;
    }

    public MonetRequestBuilder contentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public MonetRequestBuilder userAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public MonetRequestBuilder aldaRiaModule(String aldaRiaModule) {
        this.aldaRiaModule = aldaRiaModule;
        return this;
    }

    public MonetRequestBuilder retryAuthentication(boolean retry) {
        this.retry = retry;
        return this;
    }

    /**
     * Returns a new inner instance on every call; all instances from one builder share its fields.
     */
    public MonetRequest build() {
        return new MonetRequestImpl();
    }



    // Uses the builder's values where set, otherwise falls back to the defaults of AbstractMonetRequest.
    private class MonetRequestImpl extends AbstractMonetRequest {

        public MonetRequestImpl() {
        }

        @Override
        protected ServerContext getServerContext() {
            // No fallback here: this returns null if toServer was never called.
            return serverContext;
        }

        @Override
        public MonetHttpClient getHttpClient() {
            return MonetRequestBuilder.this.monetHttpClient == null ? super.getHttpClient() : MonetRequestBuilder.this.monetHttpClient;
        }

        @Override
        protected Serializer getSerializer() {
            return MonetRequestBuilder.this.serializer == null ? super.getSerializer() : MonetRequestBuilder.this.serializer;
        }

        @Override
        protected String getContentType() {
            return MonetRequestBuilder.this.contentType == null ? super.getContentType() : MonetRequestBuilder.this.contentType;
        }

        @Override
        protected String getUserAgent() {
            return MonetRequestBuilder.this.userAgent == null ? super.getUserAgent() : MonetRequestBuilder.this.userAgent;
        }

        @Override
        protected String getAldaRiaModule() {
            return MonetRequestBuilder.this.aldaRiaModule == null ? super.getAldaRiaModule() : MonetRequestBuilder.this.aldaRiaModule;
        }

        @Override
        protected boolean retryAuthentication() {
            // A set value is unboxed, so retryAuthentication(false) yields false instead of the
            // default.
            return MonetRequestBuilder.this.retry == null ? super.retryAuthentication() : MonetRequestBuilder.this.retry;
        }

    }

}
