/*
 * Retrofit call that fetches one article by magazine, issue and article id.
 * getDetailedArticleServices builds a new Retrofit client from EvrorexServices on every call.
 */
package com.dci.evrorex.retrofit;

import com.evrorex.googleinapp.billing.EvrorexServices;
import com.newstand.model.GetArticle;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface EvrorexService {

    @GET("article/{magId}/{issueId}/{articleId}")
    Call<GetArticle> getDetailedArticleShare(@Path("magId") String magazineId, @Path("issueId") String issueId,
                                             @Path("articleId") String articleId);

    static EvrorexService getDetailedArticleServices() {
        return EvrorexServices.getRetrofit().create(EvrorexService.class);
    }
}
