/*
 * Formats a BigDecimal as a currency string through CurrencyUtils.
 */
package com.mivimex.mobile.android.pacificorp.extensions

import com.mivimex.mobile.android.pacificorp.util.CurrencyUtils

import java.math.BigDecimal

fun BigDecimal.currencyAmount(): String = CurrencyUtils.getFormattedAmount(this)
