package kotlinx.android.synthetic.main.activity_become_pro

import android.app.Activity
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.garvarex.saul.mundomanga3.R

/**
 * The views of activity_become_pro that BecomeProActivity reads through its synthetic import. Each
 * access looks the view up again, so it needs setContentView done first (a missing view throws).
 */
val Activity.tvOnePayment: TextView get() = findViewById<TextView>(R.id.tvOnePayment)!!
val Activity.btnBuy: Button get() = findViewById<Button>(R.id.btnBuy)!!
val Activity.btnConfirmPurchase: Button get() = findViewById<Button>(R.id.btnConfirmPurchase)!!
val Activity.tvIntro: TextView get() = findViewById<TextView>(R.id.tvIntro)!!
val Activity.tvQuestion: TextView get() = findViewById<TextView>(R.id.tvQuestion)!!
val Activity.progressBar: ProgressBar get() = findViewById<ProgressBar>(R.id.progressBar)!!
