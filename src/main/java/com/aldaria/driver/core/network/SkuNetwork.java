/*
 * Fetches SKUs by id with one POST to SKU_FILTER. The criteria matches id against every given id,
 * and the URL filter built by createSkuFilter asks for all fields through the single * field.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.MonetCriteria;
import com.aldaria.driver.core.domain.Sku;
import com.aldaria.driver.core.util.FilterBuilder;
import com.solberen.webclient.exception.MonetException;

public class SkuNetwork extends GenericNetwork<Sku> {

    @Inject
    public SkuNetwork() {
        super(Sku.class);
    }

    public Sku[] retrieveSkus(Integer[] ids) throws MonetException {
        MonetCriteria criteria = new MonetCriteria();
        criteria.setAttr("id");
        // All ids go into one in-criteria, so a single request covers the whole array.
        criteria.setIn(ids);

        return post(AldariaServices.SKU_FILTER.getText() + createSkuFilter(), criteria, Sku[].class);
    }

    private String createSkuFilter() {
        FilterBuilder filterBuilder = new FilterBuilder();
        return filterBuilder.addField("*").build();
    }
}
