/*
 * Declares the app's server calls for Retrofit. Each method POSTs one DefaultObject as its
 * Gson-converted body to a path under ServiceGenerator's base URL. It returns an Observable that
 * sends the request only when subscribed.
 */
package com.telriza.rakulpreetsingh.network;

import com.telriza.rakulpreetsingh.adapters.PageTabResponse;
import com.telriza.rakulpreetsingh.ads.RemoteAdsAnnouncementsResponse;
import com.telriza.rakulpreetsingh.biography.BiographyResponse;
import com.telriza.rakulpreetsingh.filmography.FilmsListResponse;
import com.telriza.rakulpreetsingh.news.NewsResponse;
import com.telriza.rakulpreetsingh.photos.GalleryListResponse;

import rx.Observable;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CreateService {
    @POST("celebs/v2/index.php")
    Observable<GalleryListResponse> getList(@Body DefaultObject defaultObject);

    @POST("celebs/v2/index.php")
    Observable<GalleryListResponse> getSearch(@Body DefaultObject defaultObject);


    @POST("tamil.actress.album/v2/index.php")
    Observable<PageTabResponse> getTabItems(@Body DefaultObject defaultObject);

    /**
     * Several calls share this path and the same body type, so the fields set in DefaultObject are
     * what tell them apart; for example, NewsFragment sets the action get_news before calling
     * getNews.
     */
    @POST("app-celeb/index.php")
    Observable<FilmsListResponse> getFilmographyFilmsList(@Body DefaultObject defaultObject);

    @POST("app-celeb/index.php")
    Observable<PageTabResponse> getFilmographyMainTabs(@Body DefaultObject defaultObject);

    @POST("app-celeb/ads/index.php")
    Observable<RemoteAdsAnnouncementsResponse> getRemoteAds(@Body DefaultObject defaultObject);

    @POST("app-celeb/index.php")
    Observable<JSONObject> updateRegid(@Body DefaultObject defaultObject);

    @POST("app-celeb/index.php")
    Observable<NewsResponse> getNews(@Body DefaultObject defaultObject);

    @POST("app-celeb/index.php")
    Observable<BiographyResponse> getBiography(@Body DefaultObject defaultObject);
}
