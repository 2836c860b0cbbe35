/*
 * Declares, as Retrofit interfaces, the HTTP endpoints the app calls, and holds the base URLs and
 * hosts they are bound to. MainApp turns each nested interface into a client with Retrofit.create,
 * pairing LuApi with apiBaseUrl, PortalApi with portalBaseUrl, MapsApi with mapsBaseUrl and
 * MembershipApi with bestWesternBaseUrl. The annotations here therefore only describe paths,
 * parameters and headers, while converters, call adapters, timeouts and session headers come from
 * that setup. The URL strings are static fields built once, from basePath and subdomainSuffix,
 * when the class is first loaded.
 */
package com.zenlatia;

import com.zenlatia.model.Device;
import com.zenlatia.model.ListResponse;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import unnamed.LoginRequest;
import unnamed.MembershipRequest;

/**
 * The Api interfaces
 */

public class Api {

    /**
     * Read only while the static initializers below run, so assigning it later leaves apiBaseUrl
     * and portalBaseUrl unchanged. A non-empty value must end with a slash, because Retrofit
     * rejects a base URL whose path lacks a trailing one. Every endpoint path below starts with a
     * slash, which Retrofit resolves against the host alone, so such a prefix would not reach
     * those requests.
     */
    public static String basePath = "";


    /**
     * Left null here; MainApp.onCreate fills it with the application's package name unless
     * something assigned it first.
     */
    public static String packageName;
    public static String apiBaseUrl = "https://api.zenlatia.com" + basePath;
    public static String portalBaseUrl = "https://portal.zenlatia.com" + basePath;
    public static String mapsBaseUrl = "https://maps.googleapis.com/";

    public static String portalHost ="portal.zenlatia.com";
    /**
     * Also evaluated once at class load. bestWesternHost is the exact name that
     * MainApp.verifyHostname accepts, and bestWesternBaseUrl is derived from it, so both follow
     * subdomainSuffix only as it stands at that moment.
     */
    public static String subdomainSuffix = "";
    public static String bestWesternHost = "api" + subdomainSuffix + ".bestwestern.com";
    public static String bestWesternBaseUrl = "https://" + bestWesternHost;

    /**
     * Created in MainApp only when config.getCode() matches the single code tested there. That
     * client registers the scalars converter before Gson, so the String bodies and Call<String>
     * results here travel as raw text rather than JSON.
     */
    public interface MembershipApi {
        @Headers("Authorization-name: zenlatia-ios")
        @POST("/auth/login")
        public Call<String> login(@Body LoginRequest request);

        /**
         * HTTP header names are case-insensitive, so this lowercase spelling reaches the server as
         * the same header the other methods send.
         */
        @Headers("authorization-name: zenlatia-ios")
        @POST("/auth/profile")
        public Call<String> register(@Body MembershipRequest request);

        @Headers("Authorization-name: zenlatia-ios")
        @POST("/auth/password-help")
        public Call<Void> lostPassword(@Body String email);

        /**
         * Content-Type is fixed to text/plain here, and the access_token argument becomes the
         * Authorization header; Retrofit omits that header when the argument is null.
         */
        @Headers({"Content-Type: text/plain", "Accept-Charset: utf-8", "Authorization-name: zenlatia-ios"})
        @PUT("/auth/password")
        public Call<Void> password(@Header("Authorization") String access_token,
                @Body String password);
    }

    /**
     * Bound to apiBaseUrl with a Gson converter and the RxJava2 call adapter, which is what lets
     * methods return Single or Completable. Single and Completable calls start on subscription,
     * Call ones on execute or enqueue. Every body is a prebuilt okhttp3 RequestBody, so callers
     * choose its encoding and Retrofit sends it untouched.
     */
    public interface LuApi {
        @POST("/v3/sites/welcome")
        Call<ResponseBody> getWelcome(@Body RequestBody r);

        @POST("/v3/device/register")
        Single<Device> register(@Body RequestBody r);

        @POST("/v3/user/login")
        Single<Object> userLogin(@Body RequestBody r);

        /**
         * Posts to the same path as getWelcome. The two differ only in delivery: this one returns
         * the reply parsed by Gson into a map through Single, while getWelcome hands back the raw
         * ResponseBody through Call.
         */
        @POST("/v3/sites/welcome")
        Single<HashMap<String, Object>> userSites(@Body RequestBody r);

        @POST("/v3/device/user")
        Single<HashMap<String, Object>> registerDevice(@Body RequestBody r);

        @POST("/v3/device/update")
        Single<String> deviceUpdate(@Body RequestBody r);

        /**
         * Completable reports only whether the request succeeded or failed; any response body is
         * discarded.
         */
        @POST("/v3/device/clearUser")
        Completable clearUser(@Body RequestBody r);

        @POST("/v3/membership/login")
        Call<ResponseBody> membershipLogin(@Body RequestBody r);

        @POST("/v3/membership/create")
        Call<ResponseBody> membershipCreate(@Body RequestBody r);

        @POST("/v3/membership/forgotPassword")
        Call<ResponseBody> membershipForgotPassword(@Body RequestBody r);

        @POST("/v3/membership/webviewUrl")
        Call<ResponseBody> membershipWebviewUrl(@Body RequestBody r);

        @POST("/v3/sites/search/text")
        Single<ListResponse> searchText(@Body RequestBody r);

        @POST("/v3/sites/search/geo")
        Single<ListResponse> searchGeo(@Body RequestBody r);

        @POST("/v3/booking/availableAround")
        Call<ResponseBody> bookingAvailable(@Body RequestBody r);

        @POST("/v3/stay/create")
        Call<ResponseBody> stayCreate(@Body RequestBody r);

        @POST("/v3/stay/create/resend")
        Call<ResponseBody> stayCreateResend(@Body RequestBody r);

        @POST("/v3/stay/create/confirm")
        Call<ResponseBody> stayCreateConfirm(@Body RequestBody r);

        @POST("/v3/sites/createAccount")
        Call<ResponseBody> createAccount(@Body RequestBody r);

        @POST("/v3/sites/search/tree")
        Call<ResponseBody> searchTree(@Body RequestBody r);

        @POST("/v3/sites/login")
        Call<ResponseBody> siteLogin(@Body RequestBody r);

        @POST("/v3/events/login")
        Call<ResponseBody> eventLogin(@Body RequestBody r);

        @POST("/v3/sites/track")
        Call<ResponseBody> logDoorLock(@Body RequestBody r);

        @POST("/v3/device/beacons")
        Call<ResponseBody> trackBeacons(@Body RequestBody r);

        @POST("/v3/map/georeverse")
        Call<ResponseBody> geoReverse(@Body RequestBody r);

        @POST("/v3/map/data")
        Call<ResponseBody> mapData(@Body RequestBody r);

        @POST("/v3/map/paths")
        Call<ResponseBody> mapPath(@Body RequestBody r);

        /**
         * Unlike the other LuApi endpoints this path has no /v3 prefix; starting with a slash, it
         * resolves from the host root of apiBaseUrl.
         */
        @POST("/locksprovider/register")
        Call<ResponseBody> getLocksProvider(@Body RequestBody r);

        //feedback
        @POST("/feedback/push/track")
        Completable trackNotificationEvent(@Body RequestBody r);

        @POST("/v3/sites/logout")
        Single<Object> closeStay(@Body RequestBody r);

    }


    /**
     * MainApp creates this interface twice against portalBaseUrl: portalApi with the RxJava2
     * adapter and portalApiNoRx without it. Through portalApiNoRx only methods returning Call can
     * be invoked, because Retrofit needs a call adapter for Completable. Most arguments travel as
     * query or path parameters rather than bodies, and the shared client adds the session header.
     */
    public interface PortalApi {
        @POST("/social/changeSocialVisibility")
        Call<ResponseBody> changeSocialVisibility(@Query("visible") boolean visible);

        @POST("/social/people")
        Call<ResponseBody> getSocialPeople();

        @GET("/api/v1.1/timeline/{id}")
        Call<ResponseBody> getTimeline(@Path("id") int id);

        @POST("/api/v1.1/portal")
        Call<ResponseBody> setLanguage(@Query("_lang") String lang);

        @GET("/api/v1.1/portal")
        Call<ResponseBody> portalInfos();

        @GET("/api/v1.1/welcome")
        Call<ResponseBody> getHome();

        @GET("/api/v1.1/orderable/{id}")
        Call<ResponseBody> getOrderable(@Path("id") int id);

        @GET("/api/v1.1/booking/{linkid}")
        Call<ResponseBody> getBooking(@Path("linkid") int linkId);

        @GET("/api/v1.1/free/{linkid}/{pageid}")
        Call<ResponseBody> getFreeModule(@Path("linkid") int linkId, @Path("pageid") int pageId);

        @GET
        Call<ResponseBody> callFreeUrl(@Url String url);

        /**
         * Sends the map as an application/x-www-form-urlencoded body; Retrofit throws if any key
         * or value in it is null.
         */
        @FormUrlEncoded
        @POST
        Call<ResponseBody> callFreeUrl(@Url String url, @FieldMap Map<String, String> fields);

        /**
         * The part name closes its own quote and appends a filename. The Content-Disposition the
         * server receives therefore declares a file named t.png under the name file.
         */
        @Multipart
        @POST("/api/v1.1/form/{id}/upload")
        Call<ResponseBody> uploadImage(@Path("id") int formId, @Part("file\"; filename=\"t.png\" ") RequestBody image);

        @POST("/api/v1.1/restaurant/restaurant/slots/{linkid}/{id}")
        Call<ResponseBody> getRestaurantSlots(@Path("linkid") int linkId, @Path("id") int id);

        @POST("/api/v1.1/restaurant/book")
        Call<ResponseBody> getRestaurantBooking(@Query("linkid") int linkId, @Query("restaurantid") int restaurantid,
                @Query("guestscount") String guestscount, @Query("day") String day,
                @Query("time") String time, @Query("bookcomments") String bookcomments);

        @GET("/api/v1.1/restaurant/list/{id}")
        Call<ResponseBody> getRestaurantList(@Path("id") int id);

        @GET("/api/v1.1/restaurant/restaurant/{linkid}/{id}")
        Call<ResponseBody> getRestaurantCard(@Path("linkid") int linkId, @Path("id") int restoId);

        @POST("/api/v1.1/orderable/add")
        Call<ResponseBody> addToCart(@Query("linkid") int linkid, @Query("id") int id,
                @Query("quantity") int quantity, @Query("sub") String sub);

        @POST("/api/v1.1/orderable/clear")
        Call<ResponseBody> clearToCart(@Query("linkid") int linkid, @Query("id") String id);

        /**
         * The list is sent as one halfday[] parameter per element, so two elements give two such
         * parameters; halfday1 and halfday2 are sent alongside as single values.
         */
        @POST("/api/v1.1/orderable/confirmation")
        Call<ResponseBody> confirmOrderable(@Query("linkid") int linkid, @Query("halfday[]") List<String> halfday,
                @Query("halfday1") String halfday1, @Query("halfday2") String halfday2,
                @Query("deliveryplace") String deliveryplace, @Query("deliveryhour") String deliveryhour, @Query("additional") String additional);

        @GET("/api/v1.1/weather/{id}")
        Call<ResponseBody> getWeather(@Path("id") int id);

        @GET("/api/v1.1/sharengo/{id}")
        Call<ResponseBody> getRecommendations(@Path("id") int id);

        @GET("/api/v1.1/sharengo/{linkid}/{id}")
        Call<ResponseBody> getRecommendation(@Path("linkid") int linkId, @Path("id") int id);

        @GET("/api/v1.1/games/{id}")
        Call<ResponseBody> getGames(@Path("id") int id);

        @GET("/api/v1.1/form/{id}")
        Call<ResponseBody> getFreeForm(@Path("id") int id);

        @GET("/api/v1.1/flight/{linkid}")
        Call<ResponseBody> getFlight(@Path("linkid") int linkId);

        @POST("/api/v1.1/flight/addFlight/{linkid}/{date}/{idf}")
        Call<ResponseBody> addFlight(@Path("linkid") int linkId, @Path("date") String date,
                @Path("idf") String flightId);

        @POST("/api/v1.1/flight/deleteFlight/{id}")
        Call<ResponseBody> deleteFlight(@Path("id") int id);

        @GET("/api/v1.1/kiosk/{id}")
        Call<ResponseBody> getKioskList(@Path("id") int id);

        @GET("/api/v1.1/kiosk/{linkid}/{id}/token")
        Call<ResponseBody> getKioskToken(@Path("linkid") int linkId, @Path("id") int siteId);

        /**
         * With only the Gson converter registered for this interface, the String body is
         * serialized as a JSON string literal, quotes included.
         */
        @POST("/api/v1.1/auth/{token}")
        Call<ResponseBody> getSessionId(@Path("token") String token, @Body String socialId);

        @POST("/api/v1.1/conversation")
        Call<ResponseBody> getConversationDetail(@Query("idconversation") int idconversation);

        @POST("/api/v1.1/conversations")
        Call<ResponseBody> getConversations(@Query("offset") int offset,
                @Query("limit") int limit);

        /**
         * The unread=1 filter is fixed in the relative URL itself, so this call takes no
         * arguments.
         */
        @POST("/api/v1.1/conversations?unread=1")
        Call<ResponseBody> getUnreadConversations();

        /**
         * sendNewMessage, answerMessage and answerSurvey share this endpoint and differ only in
         * which query parameters they set.
         */
        @POST("/api/v1.1/conversation/add")
        Call<ResponseBody> sendNewMessage(@Query("to") String to, @Query("body") String body);

        @POST("/api/v1.1/conversation/add")
        Call<ResponseBody> answerMessage(@Query("idconversation") int idconversation,
                @Query("body") String body);

        @POST("/api/v1.1/conversation/add")
        Call<ResponseBody> answerSurvey(@Query("idconversation") int idconversation,
                @Query("id_msg") int idimg,
                @Query("id_survey") int idSurvey,
                @Query("survey_answer") String answer,
                @Query("body") String body);

        @POST("/api/v1.1/weather/saveUnits/{celsius}")
        Call<ResponseBody> saveUnits(@Path("celsius") int celsius);

        /**
         * The only input is the value sent as the X-ZenlaTia-Id header; the POST carries no body.
         */
        @POST("/api/v1.1/identification/editIdentificationInfos")
        Call<ResponseBody> editIdentificationInfos(
                @Header("X-ZenlaTia-Id") String xZenlaTiaId);

        @POST("/api/v1.1/billing/{linkid}")
        Call<ResponseBody> getBillInfo(@Path("linkid") int linkId);

        /**
         * Retrofit converts the two JSONObject arguments with its default string conversion,
         * placing their JSON text in the data and info query parameters. Returning Completable,
         * this method needs the RxJava2 adapter.
         */
        @POST("/analytics/track")
        Completable track(@Query("event") String analyticsEvent,
                @Query("data") JSONObject analyticsSuperProperties,
                @Query("info") JSONObject properties,
                @Body String body);

        /**
         * Coordinates are written with Java's double-to-string form, e.g. 48.85 and 2.35 give
         * lat=48.85&lng=2.35.
         */
        @POST("/api/v1.1/georeverse")
        Call<ResponseBody> geoReverse(@Query("lat") double latitude, @Query("lng") double longitude);

    }

    /**
     * Bound to mapsBaseUrl, the Google Maps host, through the same httpClient as the app's own
     * APIs. The caller supplies the API key on every request as the key query parameter.
     */
    public interface MapsApi {
        @GET("/maps/api/place/autocomplete/json")
        Call<ResponseBody> autocomplete(@Query("key") String key,
                @Query("input") String location);

        @GET("/maps/api/place/details/json")
        Call<ResponseBody> placeDetails(@Query("key") String key,
                @Query("placeid") String placeId);
    }
}
