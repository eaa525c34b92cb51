/*
 * Pairs a category model with a mutable selection flag and turns the category's slug into a
 * drawable icon. Name and image are computed from the model on each read rather than stored, so
 * they reflect whatever the model holds at that moment.
 */
package org.elrofen.tycmemberapp.viewmodels.home.category

import org.elrofen.tycmemberapp.R
import org.elrofen.tycmemberapp.models.CategoryModel

/**
 * As a data class, isSelected takes part in equals and hashCode, so changing it alters the hash of
 * an instance already held in a hash-based set or map.
 */
data class CategoryViewModel(val model:CategoryModel, var isSelected : Boolean) {
    val name : String
        get() = model.name
    val image : Int
        get() {
            // Slugs match exactly and case-sensitively: "coffee-cafe" gives coffee_icon, while
            // "Coffee-Cafe" or any slug not listed falls through to all_icon, the same icon shown
            // for "all".
            return when(model.slug){
                "all" -> R.drawable.all_icon
                "accommodation" ->  R.drawable.accomodation_icon
                "activities-and-entertainment" -> R.drawable.activity_icon
                "automotive" -> R.drawable.car_icon
                "bakery" -> R.drawable.cupcake_icon
                "butcher" -> R.drawable.butcher_icon
                "clothing" -> R.drawable.clothes_icon
                "coffee-cafe" -> R.drawable.coffee_icon
                "clubs" -> R.drawable.bowling_icon
                "dentist-hygienist" -> R.drawable.dentist_icon
                "education" -> R.drawable.education_icon
                "electronics" -> R.drawable.tv_icon
                "finance" -> R.drawable.finance_icon
                "food-and-beverage" -> R.drawable.food_icon
                "fruit-and-veg" -> R.drawable.fruit_icon
                "hair-and-beauty" -> R.drawable.hairdresser_icon
                "hardware" -> R.drawable.hardware_icon
                "health-and-fitness" -> R.drawable.health_icon
                "hire" -> R.drawable.hire_icon
                "it" -> R.drawable.it_icon
                "house-and-garden" -> R.drawable.home_icon
                "medical" -> R.drawable.pills_icon
                "pets" -> R.drawable.pets_icon
                "printing" -> R.drawable.printing_icon
                "public-services" -> R.drawable.public_icon
                "pub" -> R.drawable.coctail_icon
                "recreation" -> R.drawable.bike_icon
                "restaurants" -> R.drawable.restaurant_icon
                "retail" -> R.drawable.shop_icon
                "services" -> R.drawable.service_icon
                "sign-writing" -> R.drawable.writing_icon
                "sports" -> R.drawable.swim_icon
                "takeaway-food" ->  R.drawable.takeaway_icon
                "tradies" -> R.drawable.tradies_icon
                else -> R.drawable.all_icon
            }
        }
}
