/*
 * Single-method callback contract that SupportInterface.setAllImageinAlbum forwards its call to.
 */
package com.bradaren.interfaces

interface AllImagByFolderInterface {
    fun setResetGrid()
}
