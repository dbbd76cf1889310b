/*
 * Builds one Retrofit client on first use and hands that same instance to every later caller, so
 * all services share its OkHttp client and converters.
 */
package com.telriza.rakulpreetsingh.network;

import okhttp3.OkHttpClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {
    private static final String API_BASE_URL = "http://celebapp.example/";
    private static Retrofit retrofit = null;


    public static Retrofit getClient() {


        if (retrofit == null) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .build();

            // Lenient parsing lets Gson read replies that are not strict JSON instead of failing
            // the call.
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();
            // The RxJava adapter is what lets CreateService methods return Observables.
            retrofit = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(API_BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(okHttpClient)
                    .build();
        }
        return retrofit;
    }
}
