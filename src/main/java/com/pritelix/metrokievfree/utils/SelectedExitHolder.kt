/*
 * Wraps one non-null ExitModel in a read-only holder.
 */
package com.pritelix.metrokievfree.utils

import com.pritelix.metrokievfree.model.ExitModel

class SelectedExitHolder constructor(val exit: ExitModel)
