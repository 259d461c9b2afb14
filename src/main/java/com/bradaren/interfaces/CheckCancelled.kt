/*
 * Single-method callback contract with one no-argument cancelTask hook for implementers.
 */
package com.bradaren.interfaces

interface CheckCancelled {
    fun cancelTask()
}
