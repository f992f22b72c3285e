/*
 * Declares the server endpoints as Retrofit interface methods and gives a factory that builds
 * their implementations from the app-wide Retrofit instance. Callers obtain a Common through
 * createService(Api.Common.class) and then execute or enqueue the returned Call objects.
 */
package com.zennetia.network;

import androidx.annotation.NonNull;

import com.zennetia.constants.ConstantsApi;
import com.zennetia.domain.SearchResult;
import com.zennetia.domain.response.ResponseDate;
import com.zennetia.domain.response.ResponseDocuments;
import com.zennetia.domain.response.ResponseMenu;
import com.zennetia.domain.response.ResponseMessages;
import com.zennetia.domain.response.ResponsePresentation;
import com.zennetia.domain.response.ResponseSympoList;
import com.zennetia.domain.response.ResponseUser;
import com.zennetia.domain.response.ResponseVota;
import com.zennetia.domain.response.ServerResponse;
import com.zennetia.system.AppContext;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The congress server's calls. Paths are relative to the Retrofit base URL and already carry
 * their "controller=api" query.
 */
public final class Api {

    /**
     * Private, since the class only holds a static factory and the nested interface.
     */
    private Api() {
    }

    /**
     * Each call creates a new proxy from AppContext's Retrofit, so base URL, client and converters
     * all come from there.
     */
    @NonNull
    public static <T> T createService(@NonNull final Class<T> cls) {
        return AppContext.getRetrofit().create(cls);
    }

    public interface Common {

        @GET(ConstantsApi.Url.MENU)
        Call<ResponseMenu> getMenu();

        @GET(ConstantsApi.Url.SYMPOSIUM_LIST)
        Call<ResponseDate> getDates();

        /**
         * The symposia of one day, yyyy-MM-dd.
         */
        @GET(ConstantsApi.Url.DATE)
        Call<ResponseSympoList> getSimpoList(@Query("date") String date);

        @GET(ConstantsApi.Url.PRESENTATION_LIST)
        Call<ResponsePresentation> getPresentationList(@Query("symposiumID") int symposiumId);

        @GET(ConstantsApi.Url.GET_DOCUMENTS)
        Call<ResponseDocuments> getDocuments();

        @Streaming
        @GET
        Call<ResponseBody> downloadFile(@Url String url);

        /**
         * Sent as a form-encoded POST body, so username and password stay out of the URL query.
         */
        @FormUrlEncoded
        @POST(ConstantsApi.Url.LOGIN)
        Call<ResponseUser> login(@Field("username") String username,
                                 @Field("password") String password);

        /**
         * Takes no parameters and returns the whole search data set as an array.
         */
        @GET(ConstantsApi.Url.SEARCH)
        Call<SearchResult[]> getSearchResults();

        @GET(ConstantsApi.Url.GET_VOTA)
        Call<ResponseVota> getVota(@Query("symposiumID") int symposiumId);

        /**
         * Posts one chosen answer for a symposium and room, and the field names must match the
         * server's form keys exactly.
         */
        @FormUrlEncoded
        @POST(ConstantsApi.Url.SEND_VOTA)
        Call<ServerResponse> sendVota(@Field("idsimposium") int idSimposium,
                                      @Field("roomid") int roomId,
                                      @Field("idrisposta") int idRisposta,
                                      @Field("label") String label);

        @FormUrlEncoded
        @POST(ConstantsApi.Url.SEND_QUESTION)
        Call<ServerResponse> sendQuestion(@Field("symposiumID") int symposiumId,
                                          @Field("message") String message);

        /**
         * Messages with a messageID greater than lastId.
         */
        @GET(ConstantsApi.Url.MESSAGES)
        Call<ResponseMessages> getMessages(@Query("lastId") int lastId);
    }
}
