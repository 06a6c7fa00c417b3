/*
 * Declares the form-encoded POST to print_order_detail, resolved against the base URL, with Gson
 * reading the answer into a BaseModel.
 */
package com.ralbevex.yelo.retrofit2;

import com.ralbevex.yelo.retrofit2.models.BaseModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The merchant API's calls.
 */
public interface ApiInterface {

    @FormUrlEncoded
    @POST("print_order_detail")
    Call<BaseModel> printOrderDetail(@FieldMap Map<String, String> map);
}
