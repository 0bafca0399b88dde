// Stand-in for the uni-app x runtime's page: the Activity that the host shows its pages in.
// It makes itself the host's current activity while it lives.
package io.dcloud.uniapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import io.dcloud.uts.UTSAndroid

open class UniPageActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this))
        UTSAndroid.application = application
        UTSAndroid.activity = this
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UTSAndroid.dispatchActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        if (UTSAndroid.activity === this) UTSAndroid.activity = null
        super.onDestroy()
    }
}
