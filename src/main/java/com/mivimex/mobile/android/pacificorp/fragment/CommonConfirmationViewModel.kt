/*
 * Holds no logic; the confirmation screen reads everything from its arguments.
 */
package com.mivimex.mobile.android.pacificorp.fragment

import com.mivimex.mobile.android.pacificorp.viewmodels.PacViewModel

class CommonConfirmationViewModel : PacViewModel() {


}
