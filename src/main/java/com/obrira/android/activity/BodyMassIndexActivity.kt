/*
 * Computes body mass index from a height in centimetres and a weight typed by the user. The check
 * button's listener first rejects empty fields. calculate then parses both values, rejects
 * non-numeric text and writes the result to a text view that it makes visible. No presenter is
 * used, so injectView stays empty.
 */
package com.obrira.android.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import com.obrira.android.R
import com.obrira.android.adapter.CorporateMembershipAdapter
import com.obrira.android.base.BaseActivity

class BodyMassIndexActivity : BaseActivity() {


    override fun showEmptyView(msg: String) {

    }

    private var adapter: CorporateMembershipAdapter? = null
    override fun injectView() {
    }

    override fun addComponent() {
        setUpToolbar()
    }

    private fun setUpToolbar() {
        findViewById<AppCompatTextView>(R.id.toolbarTitle).text = getString(R.string.ADD_MEMBER)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<AppCompatImageView>(R.id.activity_main_redtv).visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_body_mass_index)
        addComponent()
        findViewById<AppCompatButton>(R.id.check_btn).setOnClickListener {
            // The empty checks run in order, so with both fields blank only the height prompt
            // appears. Text made only of spaces passes this check and is caught later by the
            // number parse.
            if (findViewById<AppCompatEditText>(R.id.height).text.toString() == "")
                showMessage("Please input height")
            else if (findViewById<AppCompatEditText>(R.id.weight).text.toString() == "")
                showMessage("Please input weight")
            else
                calculate()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    private fun calculate() {
        val h = findViewById<AppCompatEditText>(R.id.height).text.toString().toDoubleOrNull()
        val w = findViewById<AppCompatEditText>(R.id.weight).text.toString().toDoubleOrNull()
        if (h == null || w == null) {
            showMessage("Please input a valid number")
            return
        }
        // height is entered in centimetres
        val bmi = w / ((h/100.0) * (h/100.0))
        //displaying the result
        findViewById<TextView>(R.id.result).visibility=View.VISIBLE
        // Worked example: height 180 and weight 81 give 81 / (1.8 × 1.8) = 81 / 3.24 = 25.0. That
        // fails the >= 30 test, takes the >= 25 branch and shows 25.00. Every branch formats to
        // two decimals using the default locale.
        if (bmi >= 30) {
            val d = String.format("%.2f", bmi.toString().toDouble())
            findViewById<TextView>(R.id.result).text = "Your Body Mass index is $d"

        } else if (bmi >= 25) {
            val d = String.format("%.2f", bmi.toString().toDouble())
            findViewById<TextView>(R.id.result).text = "Your Body Mass index is $d"

        } else if (bmi >= 18.5) {
            val d = String.format("%.2f", bmi.toString().toDouble())
            findViewById<TextView>(R.id.result).text = "Your Body Mass index is $d"

        } else {
            val d = String.format("%.2f", bmi.toString().toDouble())
            findViewById<TextView>(R.id.result).text = "Your Body Mass index is $d"

        }

    }



}
