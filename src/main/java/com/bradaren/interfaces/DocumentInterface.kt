/*
 * Single-method callback contract that SupportInterface.setDocuments forwards its call to.
 */
package com.bradaren.interfaces

interface DocumentInterface {
    fun setAllDocuments()
}
