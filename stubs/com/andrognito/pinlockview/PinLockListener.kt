// Stand-in for com.andrognito.pinlockview (PinLockView library): a plain keypad, see README.
package com.andrognito.pinlockview

interface PinLockListener {
    fun onComplete(pin: String)

    fun onEmpty()

    fun onPinChange(pinLength: Int, intermediatePin: String)
}
