/*
 * Checks two helpers of the merchant details view model without any screen: folding a week of
 * hourly discount percentages into day-and-time rows, and pulling phone numbers and email
 * addresses out of markup text. Both tests share one view model taken from Koin.
 */
package org.elrofen.tycmemberapp

import com.google.gson.Gson
import org.elrofen.tycmemberapp.models.discount.DiscountWithNowModel
import org.elrofen.tycmemberapp.viewmodels.merchantDetails.MerchantDetailsScreenViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MerchantRulesTest {
    /**
     * Resolved from the current Koin context when the test instance is built, so Koin has to be
     * started before this initializer runs.
     */
    private val viewModel = KoinContext.current.get(MerchantDetailsScreenViewModel::class.java)

    @Test
    fun weekRunsWithDayAndHourText() {
        // Builds one day as keys hour0 to hour23, each mapped to the percentage the lambda gives
        // for that hour.
        fun day(discount: (Int) -> Int) = (0..23).associate { "hour$it" to discount(it) }
        val week = linkedMapOf<String, Any>("merchantId" to 7)
        listOf("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday").forEach { week[it] = day { 0 } }
        week["monday"] = day { 10 }
        week["tuesday"] = day { if (it == 23) 7 else 5 }
        week["sunday"] = day { if (it < 10) 10 else 20 }
        // Round-trips the map through Gson so the model is parsed from the same JSON shape a reply
        // would have: a discount object holding merchantId and the seven days.
        val model = Gson().fromJson(Gson().toJson(mapOf("discount" to week)), DiscountWithNowModel::class.java)
        val rows = viewModel.createViewModelListFromDiscountModel(model).map { it.getDayAndHour() + " " + it.discountPercentage }
        // Equal neighbouring hours merge into one row whose end is the last hour plus one.
        // Tuesday's hours 0 to 22 at 5% become 00:00 - 23:00, and hour 23 at 7% becomes 23:00 -
        // 24:00.
        assertEquals(listOf("Monday 00:00 - 24:00 10%", "Tuesday 00:00 - 23:00 5%", "Tuesday 23:00 - 24:00 7%",
                "Wednesday 00:00 - 24:00 0%", "Thursday 00:00 - 24:00 0%", "Friday 00:00 - 24:00 0%",
                "Saturday 00:00 - 24:00 0%", "Sunday 00:00 - 10:00 10%", "Sunday 10:00 - 24:00 20%"), rows)
    }

    @Test
    fun phoneAndEmailFilters() {
        // Tags and label words are dropped, while plus signs and parentheses stay. A br between
        // numbers becomes a newline, and text without digits gives an empty string.
        assertEquals("+61(2)90000101", viewModel.getFilteredPhone("<p>Phone+61(2)90000101</p>"))
        assertEquals("0400000001", viewModel.getFilteredPhone("<p>Mobile:<br>0400000001</p>"))
        assertEquals("0290000101\n0390000103", viewModel.getFilteredPhone("<p>0290000101<br>0390000103</p>"))
        assertEquals("", viewModel.getFilteredPhone("<p>Phone</p>"))
        assertEquals("shop@yarrathreads.example", viewModel.getFilteredEmail("<p>shop@yarrathreads.example</p>"))
        // Addresses separated by a space come back one per line.
        assertEquals("a@b.example\nc@d.example", viewModel.getFilteredEmail("a@b.example c@d.example"))
    }
}
