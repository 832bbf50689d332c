package com.zenvodor.timepasschat.api.client;

import com.zenvodor.timepasschat.dto.CityDto;
import com.zenvodor.timepasschat.dto.CountryDto;
import com.zenvodor.timepasschat.dto.StateDto;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Lookups cascade from country to state to city. Ids from each list feed the next call.
 */
public interface LocationApi {
    @GET("location/v1/countries")
    public Call<List<CountryDto>> getCountries();

    /**
     * The id is a path segment, and Retrofit rejects a null path value when it builds the request.
     */
    @GET("location/v1/states/{countryId}")
    public Call<List<StateDto>> getStates(@Path("countryId") Integer countryId);

    @GET("location/v1/cities/{stateId}")
    public Call<List<CityDto>> getCities(@Path("stateId") Integer stateId);
}
