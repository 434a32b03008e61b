/*
 * Turns stored documents into label/value/active options for selection lists. options reads every
 * document, while optionsByFilter takes its documents from the filter hook. Both convert the
 * documents to DTOs, build one option per DTO by reading the configured property names, and pass
 * the list through afterOptions. The column names, active filtering, sorting and a leading default
 * option are all chosen by overridable methods, so an implementor changes behaviour by overriding
 * them.
 */
package com.bravefen.core.mongo.service;

import com.bravefen.core.documents.BaseDocument;
import com.bravefen.core.enumerations.ErrorResponseEnum;
import com.bravefen.core.exceptions.GlobalException;
import com.bravefen.core.mappers.BaseMapper;
import com.bravefen.core.models.Option;
import com.bravefen.core.models.dtos.BaseDTO;
import com.bravefen.core.mongo.utils.MongoUtils;
import com.bravefen.core.services.CommonElementsService;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.springframework.data.repository.CrudRepository;

public interface MongoOptionService<D extends BaseDTO, T, F, E extends BaseDocument> extends CommonElementsService, MongoUtils {

    /**
     * Property read for each option's label. A comma-separated value joins several properties, as
     * createOption shows.
     */
    default String getColumnName() {
        return "nombre";
    }

    default String getColumnId() {
        return "id";
    }

    default String getColumnActive() {
        return "activo";
    }

    /**
     * When true, options whose active value is null or false are dropped.
     */
    default Boolean getFilterByActive() {
        return false;
    }

    CrudRepository<E, String> getCrudRepository();

    BaseMapper<D, E> getMapperService();

    default List<D> parser(List<E> document) {
        return getMapperService().documentListToDtoList(document);
    }

    default boolean configureDefaultOption() {
        return false;
    }

    /**
     * Placed before the built options, with a null value, only when configureDefaultOption returns
     * true.
     */
    default Option<T> getDefaultOption() {
        Option<T> opcion = new Option<>();
        opcion.setValue(null);
        opcion.setLabel("Limpiar campo...");
        opcion.setActive(true);
        return opcion;
    }

    default void beforeOptions() throws GlobalException {
        getLogger().trace("beforeOptions, Sin implementar aun");
    }

    /**
     * Filter hook used by optionsByFilter. The default returns no documents, so that method yields
     * only the default option, if configured.
     */
    default List<E> beforeOptions(F id) throws GlobalException {
        getLogger().trace("beforeOptions, Sin implementar aun");
        return new ArrayList<>();
    }

    default List<Option<T>> afterOptions(List<Option<T>> input) throws GlobalException {
        return input;
    }

    /**
     * Retorna las opciones configuradas.
     */
    default List<Option<T>> options() throws GlobalException {
        // Runs the no-argument hook before loading every document of the repository, with no query
        // filter.
        beforeOptions();
        Iterable<E> all = getCrudRepository().findAll();
        List<D> data = parser(StreamSupport.stream(all.spliterator(), false).toList());
        List<Option<T>> options = createOptionsList(data);
        options = afterOptions(options);
        return options;
    }

    /**
     * Retorna las opciones configuradas.
     *
     * @param filter
     * @return
     * @throws GlobalException
     */
    default List<Option<T>> optionsByFilter(F filter) throws GlobalException {
        List<E> data = beforeOptions(filter);
        List<Option<T>> options = createOptionsList(parser(data));
        options = afterOptions(options);
        return options;
    }

    /**
     * Crea la lista de opciones
     */
    default List<Option<T>> createOptionsList(Iterable<D> data) throws GlobalException {
        List<Option<T>> options = new ArrayList<>();
        // The default option is added outside the filtering and sorting steps, so it always stays
        // first and is never removed.
        if(configureDefaultOption())
            options.add(getDefaultOption());
        try {
            List<Option<T>> optionsLocal = new ArrayList<>();
            for (D element : data)
                optionsLocal.add(createOption(element));
            // Both null and false from getFilterByActive leave the list unfiltered.
            if(getFilterByActive() != null && getFilterByActive())
                optionsLocal = optionsLocal.stream()
                        .filter(option -> option.getActive() != null && option.getActive())
                        .collect(Collectors.toList());
            if(orderByLabel()) {
                // Comparator.comparing on a null label throws, and the catch below turns that into
                // the OPTIONS error.
                Comparator<Option<T>> comparedByLaber = Comparator.comparing(Option::getLabel);
                optionsLocal.sort(comparedByLaber);
            }
            options.addAll(optionsLocal);
            return options;
        } catch (Exception e) {
            // Any failure in building, filtering or sorting the options becomes a GlobalException
            // with the OPTIONS code and the original message appended.
            throw new GlobalException(ErrorResponseEnum.OPTIONS.getCodigo(),
                    ErrorResponseEnum.OPTIONS.getMensaje() + e.getMessage());
        }
    }

    /**
     * Indica si las opciones se deben ordenar.
     * 
     * @return false por defecto.
     */
    default boolean orderByLabel() {
        return false;
    }

    default Option<T> createOption(D element)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Option<T> option = new Option<>();
        // A comma-separated name joins several properties with spaces. For example, "nombre,valor"
        // with values "Caja" and null gives "Caja ". Names are not trimmed, and a failed read
        // fails the option, as it does for a single name.
        if (getColumnName().contains(",")) {
            String[] columnsName = getColumnName().split(",");
            String labels = Arrays.stream(columnsName)
                    .map(entry -> {
                        try {
                            // A property that is not a String fails the cast here and is rethrown
                            // as IllegalArgumentException, which createOptionsList then wraps.
                            return getPropertyValue(element, entry) == null ? "" :  (String) getPropertyValue(element, entry);
                        } catch (Exception e) {
                            throw new IllegalArgumentException(e.getMessage(), e);
                        }
                    }).collect(Collectors.joining(" "));
            option.setLabel(labels);
        } else {
            option.setLabel((String) getPropertyValue(element, getColumnName()));
        }
        // The id is cast to T without a check, so a type mismatch only shows where the value is
        // later used.
        option.setValue((T) getPropertyValue(element, getColumnId()));
        // A property that is not a Boolean throws ClassCastException here, and createOptionsList
        // reports it as the OPTIONS error.
        option.setActive((Boolean) getPropertyValue(element, getColumnActive()));
        return option;
    }

}
