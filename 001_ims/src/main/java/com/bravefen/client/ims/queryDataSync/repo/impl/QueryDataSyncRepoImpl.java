/*
 * Works on the tenant database through the Hibernate session behind the JPA entity manager. One
 * method reads the database file and log file names as tenant properties. The other runs a tracked
 * native query with a timeout statement prepended, and writes the status and output into the
 * supplied view instead of returning them. The class-level transaction annotation makes each
 * public call run inside a Spring-managed transaction.
 */
package com.bravefen.client.ims.queryDataSync.repo.impl;

import com.bravefen.bo.ims.ImsTenantProperties;
import com.bravefen.bo.ims.queryExecution.QueryExecutionView;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.core.repository.ImsCommonRepo;
import com.bravefen.client.ims.queryDataSync.repo.QueryDataSyncRepo;
import com.bravefen.constants.ImsServices;
import com.bravefen.constants.QueryExecutionStatus;
import com.bravefen.core.util.LF;

import java.net.SocketTimeoutException;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.sql.DataSource;

import org.hibernate.Session;
import org.hibernate.query.Query;
import org.hibernate.transform.Transformers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Repository
public class QueryDataSyncRepoImpl implements QueryDataSyncRepo {

    private static final Logger log = LoggerFactory.getLogger(QueryDataSyncRepoImpl.class);
    @PersistenceContext(unitName = "entityManagerFactory")
    private EntityManager entityManager;

    @Autowired
    @Qualifier("imsClientDatasources")
    private Map<String, DataSource> dataSourceImsClients;

    @Autowired
    private ImsCommonRepo commonRepo;

    private static final String TIMEOUT_QUERY = "SET TEMPORARY OPTION request_timeout = ";

    /**
     * Returns null when the query fails, since the error is only logged.
     */
    @Override
    public ImsTenantProperties fetchTenantProperties() {
        ImsTenantProperties result = null;
        try {
            final Session session = entityManager.unwrap(Session.class);
            // The column aliases must match the ImsTenantProperties property names, because
            // aliasToBean fills the bean by alias.
            final Query<?> query = session.createSQLQuery("select db_property('File') as databaseFilePath, db_property('LogName') as logFilePath");
            // uniqueResult gives null when there is no row and throws if more than one row comes
            // back.
            result = (ImsTenantProperties) query.setResultTransformer(Transformers.aliasToBean(ImsTenantProperties.class)).uniqueResult();
        } catch (Exception e) {
            log.error(LF.format("Error while fetching database and system properties: {}", TenantContext.getTenantId(), ImsServices.QUERY_DATA_SYNC_SERVICE.toString()), e.getMessage());
        }
        return result;
    }


    /**
     * Same prefix as the drug-database repository: a timeout of 10 gives "SET TEMPORARY OPTION
     * request_timeout = 10;\n".
     */
    private String getQueryWithTimeout(int timeout) {
        return TIMEOUT_QUERY.concat(String.valueOf(timeout)).concat(";\n");
    }

    /**
     * Walks getCause until it is null or self-referencing, so that wrapped socket timeouts can be
     * recognised.
     */
    private Throwable getRootCause(Throwable throwable) {
        Throwable cause = throwable;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return cause;
    }

    @Override
    public void executeQuery(QueryExecutionView queryExecution) {
        String query = queryExecution.getExecutionTracker().getQuery();
        boolean outputRequired = queryExecution.getExecutionTracker().isResultContainsData();
        int timeout = queryExecution.getExecutionTracker().getTimeout();
        // authenticateSybase runs on every call before the query, outside the try, so an exception
        // from it reaches the caller with no status set on the view.
        commonRepo.authenticateSybase();
        query = getQueryWithTimeout(timeout).concat(query);
        Object result = null;
        try{
            Session session = entityManager.unwrap(Session.class);
            Query<?> queryObj = session.createSQLQuery(query);
            // Hibernate counts this timeout in seconds; it works alongside the database-side
            // option in the prepended statement.
            queryObj.setTimeout(timeout);
            if (outputRequired) {
                // Each row becomes a map from column alias to value; the list may be empty.
                result = queryObj.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).getResultList();
            } else {
                result = queryObj.executeUpdate();
            }
        } catch (Exception e) {
            Throwable rootCause = getRootCause(e);
            // A timeout marks the view TIMED_OUT and leaves its output unchanged.
            if (rootCause instanceof SocketTimeoutException) {
                log.error("Timeout error occurred: " + rootCause.getMessage());
                System.out.println("Timeout error occurred: " + rootCause.getMessage());
                queryExecution.setStatus(QueryExecutionStatus.TIMED_OUT);
                return;
            }
            // Other errors mark the view FAILED and store the root-cause message as output.
            log.error("Error occurred: " + rootCause.getMessage());
            queryExecution.setStatus(QueryExecutionStatus.FAILED);
            queryExecution.setOutput(rootCause.getMessage());
            return;
        }
        // This is reached only after the query returned; the output is either the row-map list or
        // the update count.
        queryExecution.setStatus(QueryExecutionStatus.SUCCESS);
        queryExecution.setOutput(result);
    }
}
