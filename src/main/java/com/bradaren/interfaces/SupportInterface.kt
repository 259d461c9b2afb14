/*
 * Routes calls to up to four listeners kept in static fields, so a listener registered through one
 * instance is reached from any other instance. Each constructor overload stores one listener and
 * replaces any earlier one of that kind, while the no-argument overload stores none. A listener
 * must be registered before its matching set method is called.
 */
package com.bradaren.interfaces

class SupportInterface {
    // Listeners are shared by all instances
    companion object {
        private var allImageListener: AllImagePath? = null
        private var videoListener: VideoInterface? = null
        private var documentListener: DocumentInterface? = null
        private var folderImageListener: AllImagByFolderInterface? = null
    }

    fun setAllImage() {
        // The !! throws NullPointerException if no AllImagePath has been registered yet.
        allImageListener!!.setAllImage()
    }

    fun setAllImageinAlbum() {
        folderImageListener!!.setResetGrid()
    }

    fun setAllVideos() {
        videoListener!!.setVideos()
    }

    fun setDocuments() {
        documentListener!!.setAllDocuments()
    }

    constructor(allImagePath: AllImagePath) {
        allImageListener = allImagePath
    }

    constructor(videoInterface: VideoInterface) {
        videoListener = videoInterface
    }

    constructor(documentInterface: DocumentInterface) {
        documentListener = documentInterface
    }

    constructor(allImagByFolderInterface: AllImagByFolderInterface) {
        folderImageListener = allImagByFolderInterface
    }

    constructor() {}
}
