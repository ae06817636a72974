/*
 * Declares an empty class with no members or constructor parameters.
 */
package com.pritelix.metrokievfree.utils

class UnusedStubQ
