/*
 * Runs one SQL statement against the drug database over a plain JDBC connection and writes the
 * outcome back into every execution view of a drug-database request. The first view supplies the
 * query text, the result flag and the timeout. A timeout statement is prepended, the work runs in
 * a manual transaction, and the success, failure or timeout status is then copied to all views.
 * Nothing is returned; callers read the status and output from the request they passed in.
 */
package com.bravefen.client.ims.queryDataSync.repo.impl;

import com.bravefen.bo.ims.queryExecution.QueryExecutionForDrugDb;
import com.bravefen.bo.ims.queryExecution.QueryExecutionView;
import com.bravefen.client.ims.drug.repository.DrugRepo;
import com.bravefen.client.ims.queryDataSync.repo.DrugDbQueryDataSyncRepo;
import com.bravefen.constants.QueryExecutionStatus;

import java.net.SocketTimeoutException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class DrugDbQueryDataSyncRepoImpl implements DrugDbQueryDataSyncRepo {

    private static final Logger log = LoggerFactory.getLogger(DrugDbQueryDataSyncRepoImpl.class);

    /**
     * Prefix for a statement that sets the request timeout for the session; getQueryWithTimeout
     * appends the number and a terminator.
     */
    private static final String TIMEOUT_QUERY = "SET TEMPORARY OPTION request_timeout = ";

    @Autowired
    private DrugRepo drugRepo;

    @Override
    public void executeQuery(QueryExecutionForDrugDb queryExecutionForDrugDb) {
        // A null or empty view list makes the method do nothing, leaving every status untouched.
        if (CollectionUtils.isNotEmpty(queryExecutionForDrugDb.getQueryExecution())) {
            // Only the first view's tracker is read, and the one result is later shared by all
            // views, so any different query in a later view is ignored.
            QueryExecutionView commonQueryExecution = queryExecutionForDrugDb.getQueryExecution().get(0);
            String query = commonQueryExecution.getExecutionTracker().getQuery();
            boolean outputRequired = commonQueryExecution.getExecutionTracker().isResultContainsData();
            int timeout = commonQueryExecution.getExecutionTracker().getTimeout();
            // With a timeout of 30 the text becomes "SET TEMPORARY OPTION request_timeout = 30;\n"
            // followed by the original query, and both are sent as one prepared statement.
            query = getQueryWithTimeout(timeout).concat(query);
            Connection connection = null;
            PreparedStatement statememt = null;
            ResultSet resultSet = null;
            Object result = null;
            try {
                connection = drugRepo.getConnection();
                // Auto-commit is off, so the work is committed at the end of the try block or
                // rolled back in the catch if anything fails.
                connection.setAutoCommit(false);
                statememt = connection.prepareStatement(query);
                // The same number also serves as the JDBC statement timeout, which JDBC counts in
                // seconds.
                statememt.setQueryTimeout(timeout);
                // The tracker flag picks the call: with the flag set, rows are collected as a list
                // of column-label maps; without it, the update count becomes the result.
                if (outputRequired) {
                    resultSet = statememt.executeQuery();
                    List<Map<String, Object>> resultList = new ArrayList<>();
                    ResultSetMetaData metaData = resultSet.getMetaData();
                    int columnCount = metaData.getColumnCount();
                    while (resultSet.next()) {
                        Map<String, Object> row = new HashMap<>();
                        for (int i = 1; i <= columnCount; i++) {
                            // JDBC columns are numbered from 1; if two columns share a label, the
                            // later one overwrites the earlier one in the row map.
                            row.put(metaData.getColumnLabel(i), resultSet.getObject(i));
                        }
                        resultList.add(row);
                    }
                    result = resultList;
                } else {
                    result = statememt.executeUpdate();
                }
                connection.commit();
            } catch (Exception e) {
                // The exception chain is unwrapped so that a socket timeout is detected even when
                // it arrives wrapped in other exceptions.
                Throwable rootCause = getRootCause(e);
                if (connection != null){
                    try {
                        connection.rollback();
                    } catch (SQLException rollbackException) {
                        log.error("Rollback failed: {}", rollbackException.getMessage());
                    }
                }
                // A timeout marks every view TIMED_OUT and leaves its output as it was; any other
                // error marks them FAILED and stores the root-cause message as output.
                if (rootCause instanceof SocketTimeoutException) {
                    log.error("Timeout error occurred: {}", rootCause.getMessage());
                    for (QueryExecutionView execution : queryExecutionForDrugDb.getQueryExecution()) {
                        execution.setStatus(QueryExecutionStatus.TIMED_OUT);
                    }
                } else {
                    log.error("Error occurred: {}", rootCause.getMessage());
                    for (QueryExecutionView execution : queryExecutionForDrugDb.getQueryExecution()) {
                        execution.setStatus(QueryExecutionStatus.FAILED);
                        execution.setOutput(rootCause.getMessage());
                    }
                }
                // Returning here skips the success loop, while the finally block below still
                // closes the resources.
                return;
            } finally {
                // Resources are closed in reverse order of opening; close errors are logged and
                // not rethrown.
                try {
                    if (resultSet != null){
                        resultSet.close();
                    }
                    if (statememt != null){
                        statememt.close();
                    }
                    if (connection != null){
                        connection.close();
                    }
                } catch (SQLException closeException) {
                    log.error("Error closing resources: {}" , closeException.getMessage());
                }
            }
            // This is reached only when the try block completed and committed, so every view gets
            // SUCCESS and the same result object.
            for (QueryExecutionView execution : queryExecutionForDrugDb.getQueryExecution()) {
                execution.setStatus(QueryExecutionStatus.SUCCESS);
                execution.setOutput(result);
            }
        }
    }


    private String getQueryWithTimeout(int timeout) {
        return TIMEOUT_QUERY.concat(String.valueOf(timeout)).concat(";\n");
    }

    /**
     * Follows getCause until it is null or points back to itself; for example, a wrapper around an
     * SQLException caused by a SocketTimeoutException yields the SocketTimeoutException.
     */
    private Throwable getRootCause(Throwable throwable) {
        Throwable cause = throwable;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return cause;
    }
}
