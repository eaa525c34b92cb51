/*
 * Flattens a merchant into display strings and lists, built from either a full merchant model or a
 * nearby-merchant model. The full model carries a list of locations and only its first entry
 * supplies contact, address and coordinates. The nearby model has a single location, gives
 * coordinates that are turned into strings, and adds a distance. Being Serializable, instances can
 * be written with Java serialization.
 */
package org.elrofen.tycmemberapp.viewmodels.home.merchant

import java.io.Serializable

import org.elrofen.tycmemberapp.models.MerchantModel
import org.elrofen.tycmemberapp.models.NearbyMerchantModel

class MerchantViewModel :Serializable {
    var title = ""
    // An empty discount reads as "0"
    var discount = ""
        get() {
          if(field.isEmpty()){
              return "0"
          }
          return field
        }
    var content = ""
    var tel = ""
    var mail = ""
    var url = ""
    var street = ""
    var postCode = ""
    var city = ""
    var latitude = ""
    var longitude = ""
    var thumbnail = ""
    var category = listOf<String>()
    var images = listOf<String>()
    var region = listOf<String>()
    /**
     * Stays 0.0 when built from a full merchant model; only the nearby constructor sets it.
     */
    var distance = 0.0
    var backendId : String? = null
    constructor(merchantModel: MerchantModel){
        this.title = merchantModel.title
        this.discount = merchantModel.discount
        this.content = merchantModel.content
        this.thumbnail = merchantModel.thumbnail
        this.images = merchantModel.gallery
        this.category = merchantModel.category
        this.region = merchantModel.region

        // With no locations, contact, address and coordinate fields keep their empty-string
        // defaults.
        if(merchantModel.locals.isNotEmpty()) {
            this.tel = merchantModel.locals[0].phone
            this.mail = merchantModel.locals[0].mail
            this.url = merchantModel.locals[0].url
            this.street = merchantModel.locals[0].street
            this.postCode = merchantModel.locals[0].post_code
            this.city = merchantModel.locals[0].city
            this.latitude = merchantModel.locals[0].lat
            this.longitude = merchantModel.locals[0].lng
        }
        this.backendId = merchantModel.backend_merchant_id
    }

    constructor(merchantModel: NearbyMerchantModel){
        this.title = merchantModel.title
        this.discount = merchantModel.discount
        this.content = merchantModel.content
        this.thumbnail = merchantModel.thumbnail
        this.images = merchantModel.gallery
        this.category = merchantModel.category
        this.region = merchantModel.region
        this.tel = merchantModel.locals.phone
        this.mail = merchantModel.locals.mail
        this.url = merchantModel.locals.url
        this.street = merchantModel.locals.street
        this.postCode = merchantModel.locals.post_code
        this.city = merchantModel.locals.city
        this.distance = merchantModel.distance
        // Converted to text so both constructors leave latitude and longitude as strings.
        this.latitude = merchantModel.locals.lat.toString()
        this.longitude = merchantModel.locals.lng.toString()
        this.backendId = merchantModel.backend_merchant_id
    }
}
