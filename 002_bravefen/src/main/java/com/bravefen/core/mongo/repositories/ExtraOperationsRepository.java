/*
 * Adds MongoDB operations that plain repositories lack, all run through the MongoOperations the
 * implementor supplies. updateField and findAndModify first turn a list of criteria into one Query
 * and then update the first matching document of the given class. aggregationQuery runs a pipeline
 * against a named collection. Each call is independent and shares no state beyond that
 * MongoOperations instance.
 */
package com.bravefen.core.mongo.repositories;

import com.mongodb.client.result.UpdateResult;
import com.bravefen.core.documents.BaseDocument;
import com.bravefen.core.enumerations.ErrorResponseEnum;
import com.bravefen.core.exceptions.GlobalException;

import java.util.List;

import org.springframework.data.mongodb.core.FindAndModifyOptions;
import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.aggregation.AggregationPipeline;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.CriteriaDefinition;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.UpdateDefinition;

public interface ExtraOperationsRepository<T extends BaseDocument> {

  MongoOperations getMongoOperations();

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
    // A single definition is added as is, whatever its type. With several definitions, only the
    // Criteria instances are kept and joined with $and, so for example where("a").is(1) and
    // where("b").is(2) give {$and:[{a:1},{b:2}]}. An empty list, or one with no Criteria entries,
    // adds no filter at all.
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
    UpdateResult result = this.getMongoOperations().updateFirst(query, updateDefinition, tClass);
    // A match that changes nothing throws the UPDATE error. For example, matched 1 and modified 0
    // throws, while matched 0 returns 0 and matched 1, modified 1 returns 1.
    if (result.getMatchedCount() > 0 && result.getModifiedCount() == 0) {
      throw new GlobalException(ErrorResponseEnum.UPDATE.getCodigo(), ErrorResponseEnum.UPDATE.getMensaje());
    }
    return result.getModifiedCount();
  }

  /**
   * Permite actualizar por medio de un updateDefinition
   * @param updateDefinition
   * @param queryList
   * @param tClass
   * @return
   */
  default T findAndModify(UpdateDefinition updateDefinition, List<CriteriaDefinition> queryList, Class<T> tClass) throws GlobalException{
    Query query = new Query();
    Criteria criteria = new Criteria();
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
    // returnNew(true) makes the call return the document as it is after the update, or null when
    // nothing matched.
    return this.getMongoOperations().findAndModify(query, updateDefinition, FindAndModifyOptions.options().returnNew(true), tClass);
  }

  default List<T> aggregationQuery(AggregationPipeline aggregationPipeline, String collection,final Class<T> clazz) {
    // The pipeline's operations are rebuilt into an Aggregation, run on the named collection, and
    // each result is mapped into clazz.
    Aggregation aggregation = Aggregation.newAggregation(aggregationPipeline.getOperations());
    return this.getMongoOperations().aggregate(aggregation, collection, clazz).getMappedResults();
  }
}
