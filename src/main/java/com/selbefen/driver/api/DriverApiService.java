/*
 * Retrofit interface for the driver location-services status call, which posts a form-encoded body
 * to a path that includes the driver id.
 */
package com.selbefen.driver.api;

import com.selbefen.burritoclient.interfaces.BurritoCall;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface DriverApiService {

	/**
	 * Platform and app version travel as headers, driverId fills the {driver_id} path segment, and
	 * the restaurant id plus the current, previous and changed authorization status go as form
	 * fields.
	 */
	@FormUrlEncoded
	@POST("drivers/{driver_id}/location_services/status/v1")
	BurritoCall<Object> driverLocationServiceStatus(@Header("X-Device-Platform") String xDevicePlatform,
	                                                    @Header("X-App-Version") String xAppVersion,
	                                                    @Path("driver_id") int driverId, @Field("restaurant_id") int restaurantId,
	                                                    @Field("location_auth_status")String locationAuthStatus,
	                                                    @Field("prev_location_auth_status")String prevLocationAuthStatus,
	                                                    @Field("location_auth_status_change")String locationAuthStatusChange);
}
