/*
 * Pairs a program variable with a string value; both are mutable and nullable.
 */
package com.mivimex.mobile.android.pacificorp.alerts.services

import com.caltavik.stitchclientandroid.dto.notifi.ProgramVariable

class VariableWithValue(var variable: ProgramVariable?, var varValue: String?)
