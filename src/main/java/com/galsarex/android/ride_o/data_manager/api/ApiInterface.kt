/*
 * Declares the backend endpoints as Retrofit calls. Each one returns an RxJava Observable of the
 * full Response, so callers can inspect status codes and headers alongside the body. Only
 * checkPhoneNumber and login take no Authorization header. Every other call takes the header value
 * as its first argument, and the caller must supply it each time. Endpoints typed ResponseBody
 * return the raw body without Gson parsing.
 */
package com.galsarex.android.ride_o.data_manager.api

import okhttp3.ResponseBody

import rx.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import com.galsarex.android.ride_o.data_manager.api.model.BusDetails

interface ApiInterface {

    @POST("api/v1/user/check/phone/number/")
    fun checkPhoneNumber(@Body request: CheckPhoneRequest): Observable<Response<CheckPhoneResponse>>

    @POST("api/v1/user/login/")
    fun login( @Body request: LoginRequest): Observable<Response<LoginResponse>>

    @POST("api/v1/user/logout/")
    fun logout(
        @Header("Authorization") authHeader: String,
        @Body request: LogoutRequest
    ): Observable<Response<ResponseBody>>
    
    @POST("api/v1/notifications/read/")
    fun  readNotification(
        @Header("Authorization") authHeader: String, @Body request: ReadNotificationRequest
    ): Observable<Response<ResponseBody>>
    
    /**
     * Posts without a request body and sends only the Authorization header.
     */
    @POST("api/v1/notifications/switch")
    fun  switchNotifications(
        @Header("Authorization") authHeader: String
    ): Observable<Response<ResponseBody>>
    
    /**
     * limit is appended as a query parameter, so limit 20 adds ?limit=20 to the path.
     */
    @GET("api/v1/notifications/get/")
    fun getNotifications(
        @Header("Authorization") authHeader: String,
        @Query("limit") limit:Int
    ): Observable<Response<NotificationResponse>>

    @POST("api/v1/user/update/fcm/id/")
    fun updateFcmId(
        @Header("Authorization") authHeader: String, @Body request: UpdateFCMID
    ): Observable<Response<ResponseBody>>


    /**
     * The id argument replaces {id} in the path, so id 42 posts to
     * api/v1/vehicle/cancel/today/trip/42 with cancelTrip as the JSON body.
     */
    @POST("api/v1/vehicle/cancel/today/trip/{id}")
    fun cancelTodayTrip(
        @Header("Authorization") authHeader: String,
        @Body cancelTrip: CancelTrip,
        @Path("id") id: Int
    ): Observable<Response<ResponseBody>>
    
    
    @GET("api/v1/user/me/")
    fun getProfile(
        @Header("Authorization") authHeader: String
    ): Observable<Response<ProfileResponse>>

    @POST("api/v1/vehicle/feedback")
    fun sendFeedback(
        @Header("Authorization") authHeader: String, @Body request: BusDetails
    ): Observable<Response<ResponseBody>>
    
    /**
     * Same path substitution as cancelTodayTrip, with a ChangePointRequest serialized as the JSON
     * body.
     */
    @POST("api/v1/vehicle/change/today/points/{id}")
    fun changeTodayPoints(
        @Header("Authorization") authHeader: String,
        @Body request: ChangePointRequest,
        @Path("id") id: Int
        ): Observable<Response<ResponseBody>>
    @POST("api/v1/notifications/clear/")
    fun clearNotifications(
        @Header("Authorization") authHeader: String
    ): Observable<Response<ResponseBody>>
}
