/*
 * Wraps every ApiService call so that its network work is subscribed on the io scheduler and its
 * result or error is delivered on the ui scheduler. Each method passes its arguments unchanged to
 * the injected service and returns that service's Single or Completable with only subscribeOn and
 * observeOn added. Because ApiClientInterface extends ApiService, this class can be used wherever
 * the plain service type is expected. Nothing is sent until a caller subscribes, and failures
 * reach the subscriber unchanged through onError.
 */
package org.elrofen.tycmemberapp.backend

import io.reactivex.Completable
import io.reactivex.Single

import java.util.ArrayList

import org.koin.sampleapp.util.rx.SchedulerProvider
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

/**
 * The thread choice comes entirely from schedulersProvider, so replacing it changes where every
 * request runs and where every result is observed.
 */
class ApiClient(
        private val apiService: ApiService,
        private val schedulersProvider: SchedulerProvider
) : ApiClientInterface {
    /**
     * subscribeOn moves the subscription, and with it the request, onto io(); observeOn then hands
     * success or error to ui(), and any operator a caller chains after this point also runs on
     * ui().
     */
    override fun getCardBalance(page: Int): Single<WalletPageResultWithUniversalPointsModel> {
        return apiService.getCardBalance(page)
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }

    override fun getCharityById(id: Int): Single<CharityModel> {
        return apiService.getCharityById(id)
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }

    override fun getUserCard(): Single<CardModel> {
        return apiService.getUserCard()
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }

    /**
     * The update model goes to the service as is; the Single emits the member the server returns,
     * not the model that was sent.
     */
    override fun saveCurrentCharity(updateSelfMemebr: UpdateSelfMemebrModel): Single<MemberModel> {
        return apiService.saveCurrentCharity(updateSelfMemebr)
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }

    /**
     * Token, username and password go straight through; this wrapper neither checks nor stores
     * them, so an empty value still produces a request.
     */
    override fun logInUser(token: String, username: String, password: String): Single<AuthResponseModel> {
        return apiService.logInUser(token, username, password)
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }

    /**
     * A Completable carries no value, only completion or an error, and the same io-then-ui
     * scheduler pair applies to it.
     */
    override fun logout(logoutModel: LogoutModel): Completable {
        return apiService.logout(logoutModel)
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }

    override fun getUser(userId: Int): Single<ExampleUserModel> {
        return apiService.getUser(userId)
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }

    override fun getMerchantsWithBestOffers(): Single<List<MerchantModel>> {
        return apiService.getMerchantsWithBestOffers()
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }

    override fun getNewMerchants(): Single<List<MerchantModel>> {
        return apiService.getNewMerchants()
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }

    override fun getNearbyMerchants(latitude: Double, longitude: Double): Single<List<NearbyMerchantModel>> {
        return apiService.getNearbyMerchants(latitude, longitude)
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }

    override fun getCategories(): Single<ArrayList<CategoryModel>> {
        return apiService.getCategories()
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }

    override fun search(query: String): Single<List<MerchantModel>> {
        return apiService.search(query)
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }

    override fun getRegions(): Single<List<RegionModel>> {
        return apiService.getRegions()
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }

    override fun getAuthorizedMember(): Single<MemberModel> {
        return apiService.getAuthorizedMember()
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())
    }

    /**
     * A null name is forwarded unchanged, leaving its handling to the service declaration.
     */
    override fun getCharitiesPage(page: Int, name: String?): Single<PagedCharitiesModel> {
        return apiService.getCharitiesPage(page, name)
            .subscribeOn(schedulersProvider.io())
            .observeOn(schedulersProvider.ui())
    }


    override  fun getMerchants(): Single<List<MerchantModel>> {
        return apiService.getMerchants()
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }

    /**
     * timeZone is forwarded unchanged, so the caller must pass it in the form the server accepts.
     */
    override fun getDiscountByMerchantId(id: Int, timeZone: String): Single<DiscountWithNowModel> {
        return apiService.getDiscountByMerchantId(id, timeZone)
                .subscribeOn(schedulersProvider.io())
                .observeOn(schedulersProvider.ui())
    }
}
