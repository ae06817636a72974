package com.pritelix.metrokievfree

/** The view ids that the dialogs look up: the same ids as R.id. */
typealias ViewIds = R.id
