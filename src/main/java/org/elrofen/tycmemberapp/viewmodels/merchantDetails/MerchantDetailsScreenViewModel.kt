/*
 * Loads a merchant's discount schedule from the API and publishes it through two LiveData fields:
 * the discount in effect now, and a list of display rows. createViewModelListFromDiscountModel
 * turns the seven days of 24 hourly values into rows, one per run of consecutive hours with the
 * same value. A failed request publishes an empty string and an empty list. The phone and email
 * helpers are separate and only clean up HTML-wrapped contact text.
 */
package org.elrofen.tycmemberapp.viewmodels.merchantDetails

import android.content.Context
import android.text.Html
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.crashlytics.android.Crashlytics
import java.util.Calendar
import java.util.TimeZone
import org.elrofen.tycmemberapp.backend.ApiClientInterface
import org.elrofen.tycmemberapp.models.discount.DiscountDay
import org.elrofen.tycmemberapp.models.discount.DiscountWithNowModel
import org.elrofen.tycmemberapp.viewmodels.BaseViewModel
import org.elrofen.tycmemberapp.viewmodels.merchantDiscount.MerchantDiscountViewModel

class MerchantDetailsScreenViewModel(apiClientInterface: ApiClientInterface,
                                     private val context: Context) : BaseViewModel(apiClientInterface) {

    /**
     * Each row covers one run of equal hours on one day, so zero-discount runs are included too.
     */
    val merchantDiscount = MutableLiveData<List<MerchantDiscountViewModel>>()
    val merchantCurrentDiscount = MutableLiveData<String>()

    fun getCurrentMerchantDiscount(merchantId: Int) {
        launch {
            // The device's time zone id is sent with the merchant id. On failure both fields are
            // still set, to "" and an empty list, so observers always receive a value, and the
            // error goes to Crashlytics and Logcat.
            api.getDiscountByMerchantId(merchantId, getTimeZone()).subscribe({ discountModel ->
                merchantCurrentDiscount.value = discountModel.now.discount.toString()
                val discounts = createViewModelListFromDiscountModel(discountModel)
                merchantDiscount.value = discounts
            }, { error ->
                merchantCurrentDiscount.value = ""
                merchantDiscount.value = emptyList()
                Crashlytics.logException(error)
                Log.e("error", error.message.orEmpty())
            })
        }
    }

    fun getTimeZone(): String {
        val timeZone = Calendar.getInstance(TimeZone.getDefault()).timeZone
        return timeZone.id
    }
    fun createViewModelListFromDiscountModel(discountModel: DiscountWithNowModel): List<MerchantDiscountViewModel> {
        val daysAndHourWithDiscount: MutableList<MerchantDiscountViewModel> = mutableListOf()
        // The days are indexed 0 for Monday through 6 for Sunday, the same numbering
        // getDayByNumber uses when showing a row.
        val days: MutableList<List<String>> = mutableListOf()

        days.add(this.discountDayToList(discountModel.discount.monday))
        days.add(this.discountDayToList(discountModel.discount.tuesday))
        days.add(this.discountDayToList(discountModel.discount.wednesday))
        days.add(this.discountDayToList(discountModel.discount.thursday))
        days.add(this.discountDayToList(discountModel.discount.friday))
        days.add(this.discountDayToList(discountModel.discount.saturday))
        days.add(this.discountDayToList(discountModel.discount.sunday))

        // Each day list ends with a "-1" sentinel, so the last run of hours is always closed.
        for (day in 0..6) {
            var startHour = 0
            // Example: Monday has "0" for hours 0–9 and "15" for hours 10–23. At hour 9 the value
            // changes, giving the row 0–10 at "0". At hour 23, "15" differs from the "-1"
            // sentinel, giving the row 10–24 at "15".
            for (hour in 0..23) {
                // The index hour+1 reaches 24 only at the sentinel, so each day list must hold 25
                // entries or this read fails.
                if (days[day][hour] != days[day][hour+1]) {
                    val merchantDiscountViewModel = MerchantDiscountViewModel(context).apply {
                        this.discountDay = day
                        this.discountHourStart = startHour
                        // The end hour is exclusive: it is the first hour of the next run, so a
                        // run that lasts to the end of the day ends at 24.
                        this.discountHourEnd = hour+1
                        this.discountPercentage = days[day][hour]
                    }
                    daysAndHourWithDiscount.add(merchantDiscountViewModel)
                    startHour = hour + 1
                }
            }
        }
        return daysAndHourWithDiscount
    }
    /**
     * Returns 25 strings: the 24 hourly values as text in hour order, followed by the sentinel
     * that the run loop relies on.
     */
    fun discountDayToList(discountDay: DiscountDay): List<String> {
        val hours: MutableList<String> = mutableListOf()
        hours.add(discountDay.hour0.toString())
        hours.add(discountDay.hour1.toString())
        hours.add(discountDay.hour2.toString())
        hours.add(discountDay.hour3.toString())
        hours.add(discountDay.hour4.toString())
        hours.add(discountDay.hour5.toString())
        hours.add(discountDay.hour6.toString())
        hours.add(discountDay.hour7.toString())
        hours.add(discountDay.hour8.toString())
        hours.add(discountDay.hour9.toString())
        hours.add(discountDay.hour10.toString())
        hours.add(discountDay.hour11.toString())
        hours.add(discountDay.hour12.toString())
        hours.add(discountDay.hour13.toString())
        hours.add(discountDay.hour14.toString())
        hours.add(discountDay.hour15.toString())
        hours.add(discountDay.hour16.toString())
        hours.add(discountDay.hour17.toString())
        hours.add(discountDay.hour18.toString())
        hours.add(discountDay.hour19.toString())
        hours.add(discountDay.hour20.toString())
        hours.add(discountDay.hour21.toString())
        hours.add(discountDay.hour22.toString())
        hours.add(discountDay.hour23.toString())
        hours.add("-1")
        return hours.toList()
    }
    /**
     * First the <p> tags are stripped and the text is converted from HTML. Then the regex matches
     * are removed, the characters in the second pattern's ranges are deleted, and each whitespace
     * character becomes a newline.
     */
    fun getFilteredPhone(rawPhoneCode: String): String {
        val regex = Regex("[^0-9()+]\n")
        return regex.replace(Html.fromHtml(rawPhoneCode
                .replace("<p>", "")
                .replace("</p>", ""))
                , "")
                .replace(Regex("[A-zA-z]"), "")
                .replace(Regex("\\s"), "\n")
    }

    /**
     * Strips the <p> tags and turns whitespace into newlines before removing the regex matches.
     * The result is the text that remains, not the matched addresses.
     */
    fun getFilteredEmail(rawEmailPhone: String): String {
        val regex = Regex("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\\\.[A-Za-z]{2,64}")
        return regex.replace(rawEmailPhone
                .replace("<p>", "")
                .replace("</p>", "")
                .replace(Regex("\\s"), "\n")
                , "")
    }

    override fun onViewReady() {}
}
