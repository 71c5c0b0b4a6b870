/*
 * Shows the demo layout and, once created, writes one error-level Timber log entry by calling its
 * view handler directly.
 */
package com.melrarix.concorderp.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.melrarix.concorderp.R
import timber.log.Timber

class DemoKotlinActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_demo_kotlin)
        // Passing null is allowed because the handler takes a nullable View and no view started
        // this call.
        appendInFile(null)
    }

    fun appendInFile(view: View?) {
        Timber.e("alex morgan")
    }
}
