/*
 * Option whose value type is fixed to String, with no members of its own.
 */
package com.bravefen.core.models;

public class OptionString extends Option<String> {

    private static final long serialVersionUID = -88729676182641865L;

}
