/*
 * Declares the booking server's endpoints for Retrofit 1. Each method returns a RestResponse
 * directly, so a call blocks the calling thread until the answer is parsed, and on Android it must
 * run off the main thread. GET methods send their arguments as query parameters, and
 * FormUrlEncoded methods send each Field in the POST body. Every answer comes back in the one
 * RestResponse type, and the caller reads whichever fields that endpoint fills.
 */
package com.solraria.car.control.webcommunication.api;

import com.solraria.car.control.webcommunication.rest.model.RestResponse;

import java.util.Map;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.http.QueryMap;

/**
 * The booking server's web service, as the rest adapters call it (Retrofit 1)
 */
public interface ApiService {

    /**
     * toStart goes out as the tostart query parameter, and a null Boolean leaves the parameter
     * out.
     */
    @GET("/bookings/next")
    RestResponse getNextBookings(@Query("tostart") Boolean toStart);

    @FormUrlEncoded
    @POST("/bookings/start")
    RestResponse startBooking(@Field("idBookingExt") String idBookingExt, @Field("dlkeyAuthorization") String authorization,
                              @Field("language") String language);

    @FormUrlEncoded
    @POST("/bookings/update")
    RestResponse updateBooking(@Field("idBookingExt") String idBookingExt, @Field("dlkeyAuthorization") String authorization);

    /**
     * Ending and asking to end both send the position as strings. askForEnd adds positionDetails
     * and has no dateEnd.
     */
    @FormUrlEncoded
    @POST("/bookings/end")
    RestResponse endBooking(@Field("idBookingExt") String idBookingExt, @Field("gpsLat") String gpsLat, @Field("gpsLong") String gpsLong,
                            @Field("endParking") String endParking, @Field("dateEnd") String dateEnd, @Field("language") String language);

    @FormUrlEncoded
    @POST("/bookings/askForEnd")
    RestResponse askForEndBooking(@Field("idBookingExt") String idBookingExt, @Field("gpsLat") String gpsLat, @Field("gpsLong") String gpsLong,
                                  @Field("endParking") String endParking, @Field("positionDetails") String positionDetails,
                                  @Field("language") String language);

    /**
     * privateVehicleUsage is a primitive boolean, so it is always sent, as true or false.
     */
    @FormUrlEncoded
    @POST("/bookings/new")
    RestResponse getNewBooking(@Field("vin") String vin, @Field("startTime") String startTime, @Field("endTime") String endTime,
                               @Field("startParking") String startParking, @Field("endParking") String endParking,
                               @Field("privateVehicleUsage") boolean privateVehicleUsage);

    @FormUrlEncoded
    @POST("/bookings/delete")
    RestResponse deleteBooking(@Field("idBookingExt") String idBookingExt);

    @GET("/parkings")
    RestResponse getParkings();

    /**
     * The filter map is added as extra query parameters beside startTime and endTime, with its
     * keys sent as given.
     */
    @GET("/vehicles/free")
    RestResponse getFreeVehicles(@QueryMap Map<String, String> filters, @Query("startTime") String startTime, @Query("endTime") String endTime);

    @GET("/customer")
    RestResponse getCustomer();

    /**
     * gcm_regid carries the push registration id along with the credentials.
     */
    @FormUrlEncoded
    @POST("/users/register")
    RestResponse getRegisterUser(@Field("username") String username, @Field("password") String password, @Field("gcm_regid") String gcmRegId);

    @GET("/tokens")
    RestResponse getTokens();

    @FormUrlEncoded
    @POST("/synthesis")
    RestResponse sendSynthesis(@Field("synthesisArray") String synthesisJson);

    @FormUrlEncoded
    @POST("/reports")
    RestResponse getSendStateCar(@Field("stateCar") String stateCarJson);

    @GET("/visualStateCars")
    RestResponse getVisualStateCar();

    /**
     * The same path answers GET and POST: the GET reads the states, and the POST sends a JSON
     * array together with the vehicle's vin.
     */
    @FormUrlEncoded
    @POST("/visualStateCars")
    RestResponse sendVisualStateCar(@Field("visualStateCarArray") String visualStateCarJson, @Field("vin") String vin);

    @FormUrlEncoded
    @POST("/keys/user")
    RestResponse sendUserPublicKey(@Field("modulusKey") String modulusKey, @Field("exponentKey") String exponentKey);

    @GET("/keys/server")
    RestResponse getServerPublicKey();

    /**
     * mileageLimit is a boxed Integer, so it can be null, unlike the primitive boolean of
     * getNewBooking.
     */
    @FormUrlEncoded
    @POST("/keys/share")
    RestResponse shareCarKey(@Field("phoneNumber") String phoneNumber, @Field("authorization") String carKey,
                             @Field("dateLimit") String dateLimit, @Field("mileageLimit") Integer mileageLimit);

    @GET("/keys/temporary")
    RestResponse getTempKey();

    @GET("/keys/jockey")
    RestResponse getJockeyKey();
}
