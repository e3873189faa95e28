/*
 * Provides typed create, read, update, delete and filter calls for one model class against a REST
 * service path, built on the generic get, post, put and delete helpers of AbstractMonetRequest.
 * The path prefix is the service name, which defaults to the model class's simple name. Single
 * results are read as the model class and lists as its array class. The HTTP client and serializer
 * fall back to the base class defaults when none was set, and the fallback is then cached in the
 * field.
 */
package com.solberen.webclient;

import com.aldaria.serialization.Serializer;
import com.aldaria.serialization.exception.SerializationException;
import com.solberen.webclient.domain.BatchUpdateCriteriaResult;
import com.solberen.webclient.domain.ModelErrorDetail;
import com.solberen.webclient.domain.UpdateCriteria;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.http.MonetHttpClient;

import java.lang.reflect.Array;
import java.lang.reflect.Type;

public abstract class AbstractMonetCrudRequest<SerializedType> extends AbstractMonetRequest implements MonetCrudRequest<SerializedType> {

	private MonetHttpClient mHttpClient;
	private Serializer serializer;

	private final Class<SerializedType> mClassTypeSingle;
	/**
	 * Derived from the element class so that list and filter calls can read a JSON array straight
	 * into a typed array.
	 */
	private final Class<SerializedType[]> mClassTypeArray;
	private String serviceName;

	public AbstractMonetCrudRequest(Class<SerializedType> clazz) {
		this(clazz, null, null);
	}

	public AbstractMonetCrudRequest(Class<SerializedType> clazz, String service) {
		this(clazz, service, null);
	}

	public AbstractMonetCrudRequest(Class<SerializedType> clazz, String service, Serializer serializerInstance) {
		this.mClassTypeSingle = clazz;
		// An empty array is created only to get its class, e.g. Order.class gives Order[].class;
		// the unchecked cast holds because the array's component type is clazz.
		this.mClassTypeArray = (Class<SerializedType[]>) Array.newInstance(clazz, 0).getClass();

		// This must come after the class fields are set, because setServiceName reads
		// mClassTypeSingle when service is null.
		setServiceName(service);
		setSerializer(serializerInstance);
	}

	public SerializedType create(SerializedType model) throws MonetException {
		return post(getServiceName(), model, mClassTypeSingle);
	}

	public void delete(Integer id) throws MonetException {
		// With service Order and id 7 the path is Order/7; the response body is discarded by
		// delete.
		this.delete(this.getServiceName() + "/" + id);
	}

	public SerializedType[] list() throws MonetException {
		return get(getServiceName(), mClassTypeArray);
	}

	public SerializedType findById(int id) throws MonetException {
		return get(getServiceName() + "/" + id, mClassTypeSingle);
	}

	public SerializedType[] findByExample(SerializedType model) throws MonetException {
		// The example model is posted as the request body to the filter endpoint, and the matching
		// models come back as an array.
		return post(getServiceName() + "/filter/", model, mClassTypeArray);
	}

	public SerializedType[] findByExample(SerializedType model, boolean withProjection) throws MonetException {
		if (withProjection) {
			// The criteria query string holds raw JSON; encode quotes its braces and quotes before
			// the request is sent.
			return post(getServiceName() + "/filter/?criteria={\"filters\":[\"**.*\"]}", model, mClassTypeArray);
		} else {
			return post(getServiceName() + "/filter/", model, mClassTypeArray);
		}
	}

	public SerializedType[] findByExample(SerializedType model, int maxResults) throws MonetException {
		// maxResults is spliced into the JSON text, e.g. 20 gives criteria={"maxResults":20}.
		return post(getServiceName() + "/filter/?criteria={\"maxResults\":" + maxResults + "}", model, mClassTypeArray);
	}

	public SerializedType[] findByExample(SerializedType model, boolean withProjection, int maxResults) throws MonetException {
		if (withProjection) {
			return post(getServiceName() + "/filter/?criteria={\"filters\":[\"**.*\"], \"maxResults\":" + maxResults + "}", model, mClassTypeArray);
		} else {
			return post(getServiceName() + "/filter/?criteria={\"maxResults\":" + maxResults + "}", model, mClassTypeArray);
		}
	}

	public SerializedType[] findByExample(SerializedType model, String filters) throws MonetException {
		// filters is appended exactly as given, so the caller supplies the whole criteria value.
		return post(getServiceName() + "/filter?criteria=" + filters, model, mClassTypeArray);
	}

	public Boolean update(String id, SerializedType model) throws MonetException {
		// The id is joined to the service name to form the path.
		return put(getServiceName() + "/" + id, model, Boolean.class);
	}

	public Boolean updateCriteria(SerializedType keyData, UpdateCriteria<SerializedType> updateCriteria) throws MonetException {
		// The path comes from the criteria's buildQuery with the operation name, not from
		// getServiceName, and the answer is read as a Boolean.
		return post(updateCriteria.buildQuery("UpdateCriteria"), keyData, Boolean.class);
	}

	public Boolean batchUpdateCriteria(SerializedType[] models, UpdateCriteria<SerializedType> updateCriteria) throws MonetException {
		return post(updateCriteria.buildQuery("BatchUpdateCriteria"), models, Boolean.class);
	}

	public BatchUpdateCriteriaResult<SerializedType> batchCreateOrUpdateCriteria(SerializedType[] models, UpdateCriteria<SerializedType> updateCriteria, Type subclassOfSerializedType) throws MonetException {
		BatchUpdateCriteriaResult<SerializedType> serverResult;

		// With no type given, the raw BatchUpdateCriteriaResult class is passed, so the models
		// inside are not read as the model class.
		serverResult = post(updateCriteria.buildQuery("BatchCreateOrUpdateCriteria"), models,
				subclassOfSerializedType == null ? BatchUpdateCriteriaResult.class : subclassOfSerializedType);

		// Without a type hint the models come back untyped, so convert them to the model class
		if (subclassOfSerializedType == null) {
			BatchUpdateCriteriaResult<SerializedType> result = new BatchUpdateCriteriaResult<SerializedType>();
			try {
				for (Object model : serverResult.getSuccessModels()) {
					// Each untyped model is written back to JSON and read again as
					// mClassTypeSingle; this round trip converts it to the model class.
					result.addSuccessModel(serializer.read(serializer.write(model), mClassTypeSingle));
				}

				for (ModelErrorDetail<?> modelError : serverResult.getModelErrorDetails()) {
					// Error entries keep their message, and their model is converted by the same
					// round trip.
					result.addModelErrorDetail(new ModelErrorDetail<SerializedType>(serializer.read(serializer.write(modelError.getModel()), mClassTypeSingle), modelError.getErrorMessage()));
				}
			} catch (SerializationException e) {
				throw new MonetException(e);
			}

			return result;
		} else {
			// With a type given, the result is returned as the serializer built it, without
			// conversion.
			return serverResult;
		}
	}

	public final void setServiceName(String serviceName) {
		if (serviceName == null) {
			// A null name falls back to the simple class name, e.g. com.x.Order gives Order.
			this.serviceName = mClassTypeSingle.getSimpleName();
		} else {
			this.serviceName = serviceName;
		}
	}

	public String getServiceName() {
		return this.serviceName;
	}

	public void setHttpClient(MonetHttpClient monetHttpClient) {
		this.mHttpClient = monetHttpClient;
	}

	@Override
	public MonetHttpClient getHttpClient() {
		// The default client is fetched once and then cached, so later calls do not ask the base
		// class again.
		if (mHttpClient == null) {
			mHttpClient = super.getHttpClient();
		}
		return mHttpClient;
	}

	public final void setSerializer(Serializer serializer) {
		this.serializer = serializer;
	}

	@Override
	protected Serializer getSerializer() {
		// Passing null to setSerializer clears the cache, so the next call fetches the default
		// again.
		if (this.serializer == null) {
			this.serializer = super.getSerializer();
		}

		return serializer;
	}

}
