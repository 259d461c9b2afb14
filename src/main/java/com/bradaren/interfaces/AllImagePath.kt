/*
 * Single-method callback contract that SupportInterface.setAllImage forwards its call to.
 */
package com.bradaren.interfaces

interface AllImagePath {
    fun setAllImage()
}
