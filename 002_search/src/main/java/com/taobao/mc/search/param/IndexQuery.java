/*
 * Query string plus paging, where start is the offset of the first hit and rows the page size.
 */
package com.taobao.mc.search.param;

import java.io.Serializable;

/**
 * 索引查询条件: Solr语法的查询串与分页
 */
public class IndexQuery implements Serializable {
    private static final long serialVersionUID = 1L;

    private String query;

    /**
     * With the defaults, offset 0 and 10 rows, the first page holds hits 0 to 9.
     */
    private int start = 0;

    private int rows = 10;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }
}
