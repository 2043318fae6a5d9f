package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import com.garvarex.saul.mundomanga3.R

/**
 * The views of activity_login that LoginActivity reads through its synthetic import. Each access
 * looks the view up again, so it needs setContentView done first (a missing view throws).
 */
val Activity.btnSignInUp: Button get() = findViewById<Button>(R.id.btnSignInUp)!!
val Activity.etEmail: EditText get() = findViewById<EditText>(R.id.etEmail)!!
val Activity.etPassword: EditText get() = findViewById<EditText>(R.id.etPassword)!!
val Activity.tvResetPassword: TextView get() = findViewById<TextView>(R.id.tvResetPassword)!!
val Activity.tvSignInUp: TextView get() = findViewById<TextView>(R.id.tvSignInUp)!!
val Activity.progressBar: ProgressBar get() = findViewById<ProgressBar>(R.id.progressBar)!!
