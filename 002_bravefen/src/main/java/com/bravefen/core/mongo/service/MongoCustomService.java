/*
 * Generic MongoDB helpers run through the MongoTemplate the implementor supplies. updateField
 * updates the first document matching a set of criteria and refuses an update that changes
 * nothing. aggregationQuery runs a pipeline on a named collection.
 */
package com.bravefen.core.mongo.service;

import com.mongodb.client.result.UpdateResult;
import com.bravefen.core.documents.BaseDocument;
import com.bravefen.core.enumerations.ErrorResponseEnum;
import com.bravefen.core.exceptions.GlobalException;

import java.util.List;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.aggregation.AggregationPipeline;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.CriteriaDefinition;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.UpdateDefinition;

public interface MongoCustomService<T extends BaseDocument> {

    MongoTemplate getMongoTemplate();

    /**
     * Permite actualizar por medio de un updateDefinition
     * @param updateDefinition
     * @param queryList
     * @param tClass
     * @return
     */
    default Long updateField(UpdateDefinition updateDefinition, List<CriteriaDefinition> queryList, Class<T> tClass) throws GlobalException{
        Query query = new Query();
        Criteria criteria = new Criteria();
        // One definition is used as is. With several, only the Criteria instances are combined
        // with $and. With none left, the query has no filter, so the first document of the
        // collection is updated.
        if (queryList.size() == 1){
            query.addCriteria(queryList.get(0));
        }else {
            List<Criteria> criteriaList = queryList.stream().filter(Criteria.class::isInstance)
                    .map(c -> (Criteria) c).toList();
            if (!criteriaList.isEmpty()){
                criteria.andOperator(criteriaList.toArray(new Criteria[0]));
                query.addCriteria(criteria);
            }
        }
        UpdateResult result = this.getMongoTemplate().updateFirst(query, updateDefinition, tClass);
        // matched greater than 0 with modified 0 throws the UPDATE error. No match returns 0
        // instead of failing.
        if (result.getMatchedCount() > 0 && result.getModifiedCount() == 0) {
            throw new GlobalException(ErrorResponseEnum.UPDATE.getCodigo(), ErrorResponseEnum.UPDATE.getMensaje());
        }
        return result.getModifiedCount();
    }

    default List<T> aggregationQuery(AggregationPipeline aggregationPipeline, String collection,final Class<T> clazz) {
        // The pipeline's operations become a new Aggregation, and each result is mapped into
        // clazz.
        Aggregation aggregation = Aggregation.newAggregation(aggregationPipeline.getOperations());
        return this.getMongoTemplate().aggregate(aggregation, collection, clazz).getMappedResults();
    }

}
