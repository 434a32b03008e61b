package com.bravefen.core.email.constants;

/**
 * How a mail's received date is compared with the search date.
 */
public enum ComparisonTerm {
    LESS_THAN_EQUAL_TO,
    LESS_THAN,
    EQUAL_TO,
    NOT_EQUAL_TO,
    GREATER_THAN,
    GREATER_THAN_EQUAL_TO
}
