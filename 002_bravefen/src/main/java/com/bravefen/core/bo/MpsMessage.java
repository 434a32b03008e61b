package com.bravefen.core.bo;

/**
 * A message of the cloud: its data and the type of that data.
 */
public class MpsMessage {

    private String type;
    private Object data;

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(final Object data) {
        this.data = data;
    }
}
