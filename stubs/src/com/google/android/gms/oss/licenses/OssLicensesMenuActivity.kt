// Stands in for the open-source licences screen (com.google.android.gms.oss.licenses.OssLicensesMenuActivity):
// lists the libraries the app ships with and their licences, read from assets/licenses.txt.
package com.google.android.gms.oss.licenses

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class OssLicensesMenuActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val heading = "Open source licenses"
        title = heading
        val lines = assets.open("licenses.txt").bufferedReader().use { it.readLines() }.filter { it.isNotBlank() }
        val listView = ListView(this)
        listView.addHeaderView(TextView(this).apply {
            text = heading
            textSize = 20f
            setPadding(32, 32, 32, 32)
        }, null, false)
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, lines)
        setContentView(listView)
    }
}
