package com.taobao.mc.search.client;

import com.taobao.mc.search.param.IndexQuery;
import com.taobao.mc.search.param.QueryIndexResult;

/**
 * Read side of the file search client; implementations choose which core the query runs against.
 */
public interface IndexReader {

    /**
     * 根据给定的索引查询条件进行查询，返回符合条件的索引
     * @param query 索引查询条件
     * @return 索引查询结果实体类
     */
    QueryIndexResult queryIndex(IndexQuery query);
}
