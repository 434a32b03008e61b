/*
 * Option whose value type is fixed to Long, with no members of its own.
 */
package com.bravefen.core.models;

public class OptionLong extends Option<Long> {

    private static final long serialVersionUID = 2172373241157684243L;

}
