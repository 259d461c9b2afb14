/*
 * Callback contract whose one method receives a list of string-to-string maps.
 */
package com.bradaren.interfaces

interface DuplicateReturn {
    fun getAllDuplicate(list_d: List<HashMap<String, String>>)
}
