package com.tornevo.core.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.tornevo.core.R

/** The opening screen: shows the app logo. */
class OpeningActivity : CustomAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ImageView(this).apply { setImageResource(R.drawable.app_logo) })
    }
}

/** Shows the title and the message that checkResult hands on. */
class CheckActivity : CustomAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        setContentView(TextView(this).apply { text = intent.getStringExtra("message") })
    }
}
