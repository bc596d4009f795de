/*
 * Constants for the database name, the network cache directory and its size, and the connect and
 * read timeouts.
 */
package com.welvetro.mindor.common

const val DATABASE_NAME = "min-db"

const val NETWORK_CACHE_DIR = "network_cache"

// 100MB cache
const val CACHE_SIZE: Long = 100 * 1024 * 1024

const val CONNECT_TIMEOUT = 60L
const val READ_TIMEOUT = 60L
