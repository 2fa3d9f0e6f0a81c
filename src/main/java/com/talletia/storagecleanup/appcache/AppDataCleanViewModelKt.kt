/*
 * Shared constants: APP_CACHE_TYPE picks the empty-row message, and the load states gate loadData.
 */
package com.talletia.storagecleanup.appcache

const val APP_CACHE_TYPE = 2

const val LOAD_STATE_LOADING = 0
const val LOAD_STATE_FINISHED = 1
