/*
 * Pairs each failure kind with a short error code and a Spanish message. Services read both
 * through getCodigo and getMensaje to build the exceptions they throw, and some append a detail to
 * the messages that end in a colon.
 */
package com.bravefen.core.enumerations;

public enum ErrorResponseEnum {

    GET_FILE("E-ERR-GTFL", "No se pudo obtener el error con el identificador: "),

    CREATE("E-ERR-CRE", "Ocurrió un error al crear el registro"),

    DELETE("E-ERR-DEL", "Ocurrió un error al intentar eliminar el registro: "),

    UPDATE("E-ERR-UPD", "Ocurrió un error al actualizar el registro: "),

    LIST("E-ERR-LST", "Ocurrió un error al listar el registro"),

    SHOW("E-ERR-SHW", "Ocurrió un error al mostrar el registro: "),

    /**
     * Shares the code E-ERR-OPT with OPTIONS, so only the message tells the two apart.
     */
    OPTION("E-ERR-OPT", "Ocurrió un error en el servicio options"),

    PAGE("E-ERR-PAG", "Ocurrió un error en el servicio pages"),

    SAVE("E-ERR-SA", "Ocurrió un error al intentar insertar el registro en base de datos: "),

    OPTIONS("E-ERR-OPT", "Ocurrió un error al intentar obtener los valores del options");

    private String codigo;
    private String mensaje;

    ErrorResponseEnum(String codigo, String mensaje) {
        this.codigo = codigo;
        this.mensaje = mensaje;

    }

    public String getCodigo() {
        return codigo;
    }

    public String getMensaje() {
        return mensaje;
    }

}
