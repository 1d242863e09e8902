/*
 * Adds the total hit count and the current page's documents to the write result; each document is
 * a map from a stored field name to its values.
 */
package com.taobao.mc.search.param;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 索引查询结果: 命中总数与本页各文档的存储字段
 */
public class QueryIndexResult extends WriteIndexResult {
    private static final long serialVersionUID = 1L;

    private long numFound;

    /**
     * Created empty, with no setter, so callers fill the list returned by getDocuments.
     */
    private List<Map<String, Collection<Object>>> documents = new ArrayList<Map<String, Collection<Object>>>();

    public long getNumFound() {
        return numFound;
    }

    public void setNumFound(long numFound) {
        this.numFound = numFound;
    }

    public List<Map<String, Collection<Object>>> getDocuments() {
        return documents;
    }
}
