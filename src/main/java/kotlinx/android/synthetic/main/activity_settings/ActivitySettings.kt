package kotlinx.android.synthetic.main.activity_settings

import android.app.Activity
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.garvarex.saul.mundomanga3.R

/**
 * The views of activity_settings that SettingsActivity reads through its synthetic import. Each
 * access looks the view up again, so it needs setContentView done first (a missing view throws).
 */
val Activity.progressBar: ProgressBar get() = findViewById<ProgressBar>(R.id.progressBar)!!
val Activity.tvAccountStatus: TextView get() = findViewById<TextView>(R.id.tvAccountStatus)!!
val Activity.tvBackupEmail: TextView get() = findViewById<TextView>(R.id.tvBackupEmail)!!
val Activity.tvBackupAction: TextView get() = findViewById<TextView>(R.id.tvBackupAction)!!
val Activity.btnSignout: Button get() = findViewById<Button>(R.id.btnSignout)!!
val Activity.tvUserEmailAction: TextView get() = findViewById<TextView>(R.id.tvUserEmailAction)!!
val Activity.tvUserEmail: TextView get() = findViewById<TextView>(R.id.tvUserEmail)!!
