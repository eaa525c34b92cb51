/*
 * Declares the Retrofit endpoints, each returning an RxJava Single or Completable that performs
 * its request only when subscribed. Paths starting with a query string resolve against the
 * Retrofit base URL, while the absolute http URLs ignore that base entirely. These declarations
 * describe requests only; threading is applied by ApiClient.
 */
package org.elrofen.tycmemberapp.backend

import io.reactivex.Completable
import io.reactivex.Single

import java.util.ArrayList

import org.elrofen.tycmemberapp.models.CategoryModel
import org.elrofen.tycmemberapp.models.ExampleUserModel
import org.elrofen.tycmemberapp.models.MerchantModel
import org.elrofen.tycmemberapp.models.NearbyMerchantModel
import org.elrofen.tycmemberapp.models.card.AuthResponseModel
import org.elrofen.tycmemberapp.models.card.CardModel
import org.elrofen.tycmemberapp.models.card.LogoutModel
import org.elrofen.tycmemberapp.models.charity.CharityModel
import org.elrofen.tycmemberapp.models.charity.PagedCharitiesModel
import org.elrofen.tycmemberapp.models.discount.DiscountWithNowModel
import org.elrofen.tycmemberapp.models.member.MemberModel
import org.elrofen.tycmemberapp.models.member.UpdateSelfMemebrModel
import org.elrofen.tycmemberapp.models.region.RegionModel
import org.elrofen.tycmemberapp.models.wallet.WalletPageResultWithUniversalPointsModel

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    @GET("?action=get_best_deals")
    fun getMerchantsWithBestOffers(): Single<List<MerchantModel>>

    @GET("?action=get_new_merchants")
    fun getNewMerchants(): Single<List<MerchantModel>>

    /**
     * The leading slash resolves this path against the base URL's host root, dropping any path the
     * base URL has.
     */
    @GET("/todos/{user_id}")
    fun getUser(@Path("user_id") userId: Int): Single<ExampleUserModel>

    /**
     * lat and lng are appended as query parameters after the action parameter already in the
     * relative URL.
     */
    @GET("?action=get_nearby")
    fun getNearbyMerchants(@Query("lat") latitude: Double, @Query("lng") longitude: Double): Single<List<NearbyMerchantModel>>

    @GET("?action=get_categories")
    fun getCategories(): Single<ArrayList<CategoryModel>>

    @GET("?action=search")
    fun search(
            @Query("query") query: String
    ): Single<List<MerchantModel>>

    @GET("?action=get_regions")
    fun getRegions(): Single<List<RegionModel>>

    @FormUrlEncoded
    @POST("http://203.0.113.10/api/auth/login")
    fun logInUser(@Header("Authorization") token: String, @Field("Username") username: String, @Field("Password") password: String): Single<AuthResponseModel>

    /**
     * The LogoutModel body is serialized by the configured converter, and the Completable discards
     * any response body.
     */
    @POST("http://203.0.113.10/api/auth/logout")
    fun logout(@Body logoutModel: LogoutModel): Completable

    @GET("http://203.0.113.10/api/members/self")
    fun getAuthorizedMember(): Single<MemberModel>

    @GET("http://203.0.113.10/api/charities")
    fun getCharitiesPage(@Query("page") page: Int,
                         @Query("name") name: String?): Single<PagedCharitiesModel>

    /**
     * PUT sends the serialized update model as the body, and the response is parsed into the
     * updated member.
     */
    @PUT("http://203.0.113.10/api/members/self")
    fun saveCurrentCharity(@Body updateSelfMemebr: UpdateSelfMemebrModel): Single<MemberModel>

    @GET("http://203.0.113.10/api/cards/self")
    fun getUserCard(): Single<CardModel>

    @GET("http://203.0.113.10/api/cards/balance")
    fun getCardBalance(@Query("page") page: Int): Single<WalletPageResultWithUniversalPointsModel>

    @GET("http://203.0.113.10/api/charities/{id}")
    fun getCharityById(@Path("id") id: Int): Single<CharityModel>

    @GET("?action=get_merchants")
    fun getMerchants(): Single<List<MerchantModel>>

    /**
     * id fills the path segment, while timeZone is a non-null query parameter and so is always
     * sent.
     */
    @GET("http://203.0.113.10/api/discounts/{id}")
    fun getDiscountByMerchantId(@Path("id") id: Int,
                                @Query("timeZone") timeZone: String): Single<DiscountWithNowModel>
}
