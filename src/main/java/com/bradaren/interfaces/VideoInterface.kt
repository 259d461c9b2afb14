/*
 * Declares one contract whose only method, setVideos, takes no arguments and returns nothing.
 */
package com.bradaren.interfaces

interface VideoInterface {
    fun setVideos()
}
