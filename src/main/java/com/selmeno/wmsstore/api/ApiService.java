/*
 * Declares the Retrofit HTTP endpoints for login, items, issuances, receipts and returns. Each
 * method returns a Call that the caller must enqueue or execute to send the request. Relative
 * paths resolve against the base URL the Retrofit instance is built with. Most responses come back
 * as raw ResponseBody, so callers must parse them themselves; getAllItems and getIncomingOrders
 * are converted to typed objects.
 */
package com.selmeno.wmsstore.api;

import com.google.gson.JsonObject;
import com.selmeno.wmsstore.model.IssuanceRequest;
import com.selmeno.wmsstore.model.ItemsResponse;
import com.selmeno.wmsstore.model.ReturnRequest;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {



    /**
     * The login path has no "api/v1/" prefix, unlike every other endpoint except the connection
     * test. It therefore resolves to a different location under the same base URL.
     */
    @FormUrlEncoded
    @POST("user/login")
    Call<ResponseBody> loginUser(
            @Field("username") String username,
            @Field("password") String password,
            @Field("device_serial") String deviceId,
            @Field("login_via") String loginMethod
    );



    /**
     * Gson fills ItemsResponse from the JSON "items" array, so the response must use that key.
     */
    @GET("api/v1/get-all-items")
    Call<ItemsResponse> getAllItems();


    /**
     * Quantities go out as form strings, so callers must convert numbers to text before calling.
     */
    @FormUrlEncoded
    @POST("api/v1/issuance-api/create_new_issuance")
    Call<ResponseBody> insertNewItem(
            @Field("move_order_number") String moveOrder,
            @Field("item_code") String itemCode,
            @Field("san_code") String  sanCode,
            @Field("requested_qty") String quantity

    );
    @GET("api/v1/get-all-received")
    Call<ResponseBody> getAllReceived();


    @GET("api/v1/all_issuances")
    Call<ResponseBody> getAllIssuances();

    /**
     * Only the HTTP status is useful here, because the body type Void means any response content
     * is discarded.
     */
    @GET("hardware")
    Call<Void> testConnection();

    @FormUrlEncoded
    @POST("api/v1/issuance-api/update_issuance_quantity")
    Call<ResponseBody> updateItem(
            @Field("move_order_number") String moveOrder,
            @Field("item_code") String itemCode,
            @Field("san_code") String sanCode,
            @Field("requested_qty") String quantity
    );


    @FormUrlEncoded
    @POST("api/v1/issuance-api/delete_issuance_item")
    Call<ResponseBody> deleteItem(
            @Field("move_order_number") String moId,
            @Field("item_code") String itemCode,
            @Field("san_code") String sanCode
    );

    /**
     * Unlike the form endpoints, this request sends the IssuanceRequest as a JSON body, with one
     * move order and all its item lines together.
     */
    @POST("api/v1/issuance-api/create-issuance")
    Call<ResponseBody> createIssuance(@Body IssuanceRequest issuanceRequest);

    /**
     * The caller builds the RequestBody itself, so the content type and format are entirely up to
     * the caller.
     */
    @POST("api/v1/issuance-api/update_received_quantity")
    Call<ResponseBody> updateReceivedQty(@Body RequestBody body);

    @GET("api/v1/get-item-description")
    Call<ResponseBody> getDescriptionByItemCode(@Query("item_code") String itemCode);


    @POST("api/v1/save-returns")
    Call<ResponseBody> createReturn(@Body ReturnRequest request);


    /**
     * Retrofit leaves out any query parameter whose value is null, so passing null for any
     * argument removes that filter from the URL.
     */
    @GET("api/v1/issuance-api/incoming_orders")
    Call<JsonObject> getIncomingOrders(
            @Query("company_id") Integer companyId,
            @Query("item_code") String itemCode,
            @Query("san_code") String sanCode
    );


    /**
     * This POST sends its move order number in the query string and has no request body.
     */
    @POST("api/v1/issuance-api/cancel-issuance")
    Call<ResponseBody> cancelIssuance(@Query("move_order_number") String moveOrderNumber);

    @FormUrlEncoded
    @POST("api/v1/issuance-api/mark-delivered")
    Call<ResponseBody> markDelivered(
            @Field("move_order_number") String moveOrderNumber,
            @Field("reference") String reference
    );
}
