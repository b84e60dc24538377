package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model;

import java.math.BigDecimal;

import org.joda.time.LocalDate;

/**
 * The most recent payment on an account, as part of the balance reply. UserManager copies both
 * values onto the selected energy account.
 */
public class LastPayment {
    private BigDecimal amount;
    private LocalDate paidAt;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public LocalDate getPaidAt() {
        return paidAt;
    }

    public void setPaidAt(LocalDate paidAt) {
        this.paidAt = paidAt;
    }
}
