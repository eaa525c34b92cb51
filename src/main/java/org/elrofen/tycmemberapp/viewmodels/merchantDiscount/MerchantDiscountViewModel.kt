/*
 * Holds one discount run (a day index, start and end hours, and a percentage) and formats it as a
 * localized line. An example is day 0, hours 9 to 24, shown as the Monday string followed by
 * "09:00 - 24:00".
 */
package org.elrofen.tycmemberapp.viewmodels.merchantDiscount

import android.content.Context
import org.elrofen.tycmemberapp.R

class MerchantDiscountViewModel(private val context: Context) {

    var discountDay = 0
    var discountHourStart = 0
    var discountHourEnd = 0
    /**
     * The raw value is stored, such as "15". Every read returns it with "%" appended, giving
     * "15%".
     */
    var discountPercentage = ""
        get() {
            return "$field%"
        }

    fun getDayAndHour(): String {
        val merchantDayAndDiscountHour = StringBuilder()

        return merchantDayAndDiscountHour.append(getDayByNumber(discountDay))
                .append(" ")
                .append(getFormatedHour(discountHourStart))
                .append(" - ")
                .append(getFormatedHour(discountHourEnd))
                .toString()
    }

    private fun getDayByNumber(numberDay: Int): String {
        when (numberDay) {
            0 -> return context.getString(R.string.monday)
            1 -> return context.getString(R.string.tuesday)
            2 -> return context.getString(R.string.wednesday)
            3 -> return context.getString(R.string.thursday)
            4 -> return context.getString(R.string.friday)
            5 -> return context.getString(R.string.saturday)
            6 -> return context.getString(R.string.sunday)
        }
        // A day number outside 0–6 gives an empty day name.
        return ""
    }
    private fun getFormatedHour(hourToFormat: Int): String {
        // Only the hour is zero-padded, so 7 gives "07:00" and 24 gives "24:00".
        if (hourToFormat < 10) {
            return "0$hourToFormat:00"
        }
        return "$hourToFormat:00"
    }
}
