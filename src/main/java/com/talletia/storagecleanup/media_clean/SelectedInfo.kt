/*
 * Holds the total byte size and count of selected items.
 */
package com.talletia.storagecleanup.media_clean

data class SelectedInfo(val size: Long, val count: Int)
