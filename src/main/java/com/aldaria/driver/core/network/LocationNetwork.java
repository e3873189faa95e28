/*
 * Queries server locations by posting an example location or a nearness query, always with the
 * same field filter and paging string appended to the path. Null responses become empty lists, or
 * null for a single lookup.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.Location;
import com.aldaria.driver.core.domain.LocationDistance;
import com.aldaria.driver.core.domain.LocationNear;
import com.solberen.webclient.exception.MonetException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LocationNetwork extends GenericNetwork<Location> {

    @Inject
    public LocationNetwork() {
        super(Location.class);
    }

    public List<Location> searchLocations(String search) throws MonetException {
        // The term is wrapped in wildcards, so a search for dock sends %dock% as the description.
        Location searchLocation = createSearchLocation(search);
        Location[] locations = post(AldariaServices.GET_LOCATIONS.getText() + getCriteria(),
            searchLocation,
            new Location[0].getClass());
        return locations == null ? Collections.<Location>emptyList() : Arrays.asList(locations);
    }

    public Location retrieveLocationByKey(String locationKey) throws MonetException {
        Location searchLocation = new Location();
        searchLocation.setKey(locationKey);
        // Only enabled locations can match, as in the text search.
        searchLocation.setEnabled(true);

        Location[] locations = post(AldariaServices.GET_LOCATIONS.getText() + getCriteria(),
                searchLocation, new Location[0].getClass());

        // With several matches only the first is returned; no match or a null response gives null.
        return locations == null || locations.length == 0 ? null : locations[0];
    }

    public List<LocationDistance> getLocationsNear(LocationNear locationNear)
            throws MonetException {
        LocationDistance[] locations = post(AldariaServices.GET_LOCATIONS_NEAR.getText() + getCriteria(), locationNear,
                new LocationDistance[0].getClass());
        // The list is fixed-size and backed by the response array; a null response becomes an empty list.
        return locations == null ? Collections.<LocationDistance>emptyList() : Arrays.asList(locations);
    }

    private String getCriteria() {
        // Requests the fields id, key, description, latitude and longitude, starting at result 0
        // with at most 101 results.
        return "{\"filters\":[\"id\",\"key\",\"description\",\"latitude\",\"longitude\"],\"firstResult\":0,\"maxResults\":101}";
    }

    private Location createSearchLocation(String search) {
        Location location = new Location();
        location.setDescription("%" + search + "%");
        location.setEnabled(true);
        return location;
    }
}
