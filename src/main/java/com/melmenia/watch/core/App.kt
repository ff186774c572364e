/*
 * Exposes the running Application through a static instance, which is set in onCreate and must not
 * be read before then.
 */
package com.melmenia.watch.core

import android.app.Application

class App : Application() {

    companion object {
        lateinit var instance: App
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
