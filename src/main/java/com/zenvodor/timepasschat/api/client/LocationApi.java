/*
 * Retrofit lookups for a country, state and city hierarchy. The countryId or stateId argument
 * fills the matching path placeholder, so callers move down one level at a time using ids taken
 * from the previous list.
 */
package com.zenvodor.timepasschat.api.client;

import com.zenvodor.timepasschat.api.ApiUrl;
import com.zenvodor.timepasschat.dto.CityDto;
import com.zenvodor.timepasschat.dto.CountryDto;
import com.zenvodor.timepasschat.dto.StateDto;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface LocationApi {
    @GET(ApiUrl.Location.COUNTRIES)
    public Call<List<CountryDto>> getCountries();

    @GET(ApiUrl.Location.STATES)
    public Call<List<StateDto>> getStates(@Path("countryId") Integer countryId);

    @GET(ApiUrl.Location.CITIES)
    public Call<List<CityDto>> getCities(@Path("stateId") Integer stateId);
}
