/*
 * Holds optional settings (serializer, HTTP client, server context and service name) that an inner
 * CRUD request class reads on every call instead of copying. Each getter in the inner class
 * returns the builder's value when it is set and the base class default otherwise. The server
 * context is the exception: it is returned as is, even when null.
 */
package com.solberen.webclient;

import com.aldaria.serialization.Serializer;
import com.solberen.webclient.domain.ServerContext;
import com.solberen.webclient.http.MonetHttpClient;

public final class MonetCrudRequestBuilder<Model> {

	private Serializer       serializer;
	private MonetHttpClient monetHttpClient;
	private ServerContext serverContext;
	private String           service;

	private class MonetCrudRequestImpl extends AbstractMonetCrudRequest<Model> {

		protected MonetCrudRequestImpl() {
			super(null);
		}

		@Override
		protected ServerContext getServerContext() {
			return MonetCrudRequestBuilder.this.serverContext;
		}

		@Override
		public String getServiceName() {
			// The builder's service name wins over the one stored in the request; null falls back
			// to it.
			return MonetCrudRequestBuilder.this.service == null ? super.getServiceName() : MonetCrudRequestBuilder.this.service;
		}

		@Override
		public MonetHttpClient getHttpClient() {
			return MonetCrudRequestBuilder.this.monetHttpClient == null ? super.getHttpClient() : MonetCrudRequestBuilder.this.monetHttpClient;
		}

		@Override
		protected Serializer getSerializer() {
			return MonetCrudRequestBuilder.this.serializer == null ? super.getSerializer() : MonetCrudRequestBuilder.this.serializer;
		}
	}

}
