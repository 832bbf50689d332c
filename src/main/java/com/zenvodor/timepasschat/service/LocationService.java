/*
 * Fetches the city list for a state from the location API, delivering it through the caller's
 * callback.
 */
package com.zenvodor.timepasschat.service;

import com.zenvodor.timepasschat.api.Api;
import com.zenvodor.timepasschat.api.ApiCallback;
import com.zenvodor.timepasschat.api.client.LocationApi;
import com.zenvodor.timepasschat.dto.CityDto;

import java.util.List;

public class LocationService {

    public void getCities(Integer stateId, ApiCallback<List<CityDto>> apiCallback) {
        Api.build(LocationApi.class).getCities(stateId).enqueue(apiCallback);
    }
}
