package com.bravefen.core.email.bo;

import com.bravefen.core.email.constants.ComparisonTerm;

import java.util.Date;

/**
 * A received-date filter: the date and how a mail's received date is compared with it.
 */
public class MailSearchDate {

    private final Date searchDate;
    private final ComparisonTerm comparisonTerm;

    public MailSearchDate(Date searchDate, ComparisonTerm comparisonTerm) {
        this.searchDate = searchDate;
        this.comparisonTerm = comparisonTerm;
    }

    public Date getSearchDate() { return searchDate; }

    public ComparisonTerm getComparisonTerm() { return comparisonTerm; }
}
