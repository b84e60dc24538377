/*
 * Holds an extended due date and a total amount due, both non-null.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response

import java.math.BigDecimal

import org.joda.time.LocalDate

data class EnrollDdeResponse(
        var extendedDueDate: LocalDate,
        var totalAmountDue: BigDecimal
)
