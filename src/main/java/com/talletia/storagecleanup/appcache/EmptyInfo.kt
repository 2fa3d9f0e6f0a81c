/*
 * Placeholder row whose type selects the message EmptyViewHolder shows.
 */
package com.talletia.storagecleanup.appcache

data class EmptyInfo(val type: Int) : ViewHolderData()
