/*
 * Holds one row of system_parameters. Each property is named in snake_case after its column, so
 * the alias-to-bean mapping can find a setter for each column alias. Renaming a getter or setter
 * to camelCase would break that match.
 */
package com.bravefen.client.ims.core.resultset;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A row of system_parameters; the properties are named after the columns, for Hibernate's aliasToBean.
 */
public class ImsSystemParameter {

	private String parameter_id;
	private String parameter_desc;
	private String char_value;
	/**
	 * A BigDecimal keeps the column's exact scale, so a value such as 1.50 is not rounded through
	 * a double.
	 */
	private BigDecimal numeric_value;
	/**
	 * A boxed Boolean, so a NULL column stays null instead of turning into false.
	 */
	private Boolean bit_value;
	private Date date_value;

	public String getParameter_id() {
		return parameter_id;
	}

	public void setParameter_id(final String parameter_id) {
		this.parameter_id = parameter_id;
	}

	public String getParameter_desc() {
		return parameter_desc;
	}

	public void setParameter_desc(final String parameter_desc) {
		this.parameter_desc = parameter_desc;
	}

	public String getChar_value() {
		return char_value;
	}

	public void setChar_value(final String char_value) {
		this.char_value = char_value;
	}

	public BigDecimal getNumeric_value() {
		return numeric_value;
	}

	public void setNumeric_value(final BigDecimal numeric_value) {
		this.numeric_value = numeric_value;
	}

	public Boolean getBit_value() {
		return bit_value;
	}

	public void setBit_value(final Boolean bit_value) {
		this.bit_value = bit_value;
	}

	public Date getDate_value() {
		return date_value;
	}

	public void setDate_value(final Date date_value) {
		this.date_value = date_value;
	}
}
