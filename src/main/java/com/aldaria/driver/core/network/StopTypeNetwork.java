/*
 * Downloads stop types from the server, either all of them through GenericNetwork.list or only
 * those found by findByExample with an example whose type is STOP.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.StopType;
import com.aldaria.driver.core.util.ArrayUtil;
import com.solberen.webclient.exception.MonetException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StopTypeNetwork extends GenericNetwork<StopType> {

    @Inject
    public StopTypeNetwork() {
        super(StopType.class);
    }

    public List<StopType> retrieveStopTypes() throws MonetException {
        StopType[] stopTypes = list();
        // A reply that ArrayUtil.isEmpty reports as empty becomes an immutable empty list;
        // otherwise the list is a fixed-size view of the array.
        return ArrayUtil.isEmpty(stopTypes) ? Collections.<StopType>emptyList() : Arrays.asList(stopTypes);
    }

    public List<StopType> retrieveStopTypesOfTypeStop() throws MonetException {
        StopType[] stopTypes = findByExample(createStopTypeOfTypeStop());
        return ArrayUtil.isEmpty(stopTypes) ? Collections.<StopType>emptyList() : Arrays.asList(stopTypes);
    }

    private StopType createStopTypeOfTypeStop() {
        // Only the type is set on the example object handed to findByExample.
        StopType stopTypeExample = new StopType();
        stopTypeExample.setType(StopType.Type.STOP);
        return stopTypeExample;
    }
}
