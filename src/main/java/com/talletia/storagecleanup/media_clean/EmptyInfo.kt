package com.talletia.storagecleanup.media_clean

/**
 * 空页面
 */
data class EmptyInfo(val type: Int) : ViewHolderData()
