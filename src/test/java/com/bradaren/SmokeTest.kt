package com.bradaren

import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Before
    fun setUp() = TestApp.setUpDevice()

    @Test
    fun unlocks() {
        val main = TestApp.unlockedMain()
        println(TestApp.texts(main.get().window.decorView))
        assertFalse(TestApp.latestDialog().isShowing)
    }
}
