/*
 * Reads and writes documents in the Solr core named by a CoreNames value and reports every outcome
 * in a result object instead of throwing. Writes go to getWriteServer and are committed at once;
 * reads go to getReadServer. append reads the stored fields of the given ids, lets an AppendHelper
 * merge them into each model, then passes the merged list to createOrUpdateIndex. Each public
 * method logs any Exception and turns it into SERVICE_UNAVAILABLE with the exception message.
 */
package com.taobao.mc.search.service.impl;

import com.taobao.mc.search.constants.CoreNames;
import com.taobao.mc.search.constants.ErrorCode;
import com.taobao.mc.search.constants.FileIndexColumn;
import com.taobao.mc.search.model.BaseModel;
import com.taobao.mc.search.param.IndexQuery;
import com.taobao.mc.search.param.QueryIndexResult;
import com.taobao.mc.search.param.WriteIndexResult;
import com.taobao.mc.search.service.FileIndexService;
import com.taobao.mc.search.service.helper.AppendHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于Solr的索引服务: 读用getReadServer, 写用getWriteServer, 写入后立即提交
 */
public class FileIndexServiceImpl extends AbstractProtistFileIndexService implements FileIndexService {

    private static final Logger logger = LoggerFactory.getLogger(FileIndexServiceImpl.class);

    /**
     * Adds all beans in one batch and commits. A null or empty list gives PARAM_ERROR without
     * contacting Solr. A failure in getting the server, adding or committing gives
     * SERVICE_UNAVAILABLE.
     */
    @Override
    public <T extends BaseModel> WriteIndexResult createOrUpdateIndex(List<T> fileInfos, CoreNames core) {
        if (fileInfos == null || fileInfos.isEmpty()) {
            return error(new WriteIndexResult(), ErrorCode.PARAM_ERROR, ErrorCode.PARAM_ERROR.getErrorMsg());
        }
        try {
            SolrServer server = getWriteServer(core);
            server.addBeans(fileInfos);
            // Committing here makes the documents searchable as soon as this returns, which the
            // tests rely on.
            server.commit();
        } catch (Exception e) {
            logger.error("Create or update index exception.", e);
            return error(new WriteIndexResult(), ErrorCode.SERVICE_UNAVAILABLE, e.getMessage());
        }
        return success(new WriteIndexResult());
    }

    @Override
    public WriteIndexResult deleteIndex(List<String> ids, CoreNames core) {
        if (ids == null || ids.isEmpty()) {
            return error(new WriteIndexResult(), ErrorCode.PARAM_ERROR, ErrorCode.PARAM_ERROR.getErrorMsg());
        }
        try {
            SolrServer server = getWriteServer(core);
            server.deleteById(ids);
            server.commit();
        } catch (Exception e) {
            logger.error("Delete index exception.", e);
            return error(new WriteIndexResult(), ErrorCode.SERVICE_UNAVAILABLE, e.getMessage());
        }
        return success(new WriteIndexResult());
    }

    /**
     * Paging comes from the query's start and rows, while numFound counts every match: three
     * matches with start 1 and rows 1 give numFound 3 and one document. A null query or a blank
     * query string gives PARAM_ERROR.
     */
    @Override
    public QueryIndexResult queryIndex(IndexQuery query, CoreNames core) {
        QueryIndexResult result = new QueryIndexResult();
        if (query == null || StringUtils.isBlank(query.getQuery())) {
            return error(result, ErrorCode.PARAM_ERROR, ErrorCode.PARAM_ERROR.getErrorMsg());
        }
        try {
            SolrQuery solrQuery = new SolrQuery(query.getQuery());
            solrQuery.setStart(query.getStart());
            solrQuery.setRows(query.getRows());
            SolrDocumentList docs = getReadServer(core).query(solrQuery).getResults();
            result.setNumFound(docs.getNumFound());
            for (SolrDocument doc : docs) {
                result.getDocuments().add(toMap(doc));
            }
        } catch (Exception e) {
            logger.error("Query index exception.", e);
            return error(result, ErrorCode.SERVICE_UNAVAILABLE, e.getMessage());
        }
        return success(result);
    }

    @Override
    public <T extends BaseModel> WriteIndexResult append(List<T> models, CoreNames core, AppendHelper<T> helper) {
        if (models == null || models.isEmpty() || helper == null) {
            return error(new WriteIndexResult(), ErrorCode.PARAM_ERROR, ErrorCode.PARAM_ERROR.getErrorMsg());
        }
        List<T> appended = new ArrayList<T>();
        try {
            // 读出这些id已存储的文档
            List<String> terms = new ArrayList<String>();
            for (T model : models) {
                // Each id is escaped so that query-syntax characters such as ':' or spaces stay
                // part of the id; the terms are then joined into one OR query.
                terms.add(FileIndexColumn.ID.getColumnName() + ":" + ClientUtils.escapeQueryChars(model.getId()));
            }
            SolrQuery solrQuery = new SolrQuery(StringUtils.join(terms, " OR "));
            // Rows is raised to the model count so all stored matches fit in one page; Solr's
            // default of 10 would leave later models with no stored data.
            solrQuery.setRows(models.size());
            Map<Object, Map<String, Collection<Object>>> stored = new HashMap<Object, Map<String, Collection<Object>>>();
            for (SolrDocument doc : getReadServer(core).query(solrQuery).getResults()) {
                stored.put(doc.getFieldValue(FileIndexColumn.ID.getColumnName()), toMap(doc));
            }
            for (T model : models) {
                Map<String, Collection<Object>> data = stored.get(model.getId());
                // A model with no stored document gets an empty map, so the helper never receives
                // null; models that repeat an id share one stored map.
                appended.add(helper.append(model, data == null ? new HashMap<String, Collection<Object>>() : data));
            }
        } catch (Exception e) {
            logger.error("Read stored index exception.", e);
            return error(new WriteIndexResult(), ErrorCode.SERVICE_UNAVAILABLE, e.getMessage());
        }
        // Nothing is written unless every model was read and merged.
        return createOrUpdateIndex(appended, core);
    }

    /**
     * 文档的存储字段, 字段名到其全部值
     */
    private Map<String, Collection<Object>> toMap(SolrDocument doc) {
        // getFieldValues gives every value of a field, so even a single-valued field maps to a
        // one-element collection; LinkedHashMap keeps Solr's field order.
        Map<String, Collection<Object>> map = new LinkedHashMap<String, Collection<Object>>();
        for (String name : doc.getFieldNames()) {
            map.put(name, doc.getFieldValues(name));
        }
        return map;
    }

    private <R extends WriteIndexResult> R success(R result) {
        result.setSuccess(true);
        result.setRetCode(ErrorCode.SUCCESS.getErrorCode());
        return result;
    }

    /**
     * Leaves success untouched, so it stays false on the fresh results that every caller passes
     * in.
     */
    private <R extends WriteIndexResult> R error(R result, ErrorCode code, String errMsg) {
        result.setRetCode(code.getErrorCode());
        result.setErrMsg(errMsg);
        return result;
    }
}
