package com.taobao.mc.search.client;

import com.taobao.mc.search.model.BaseModel;
import com.taobao.mc.search.param.WriteIndexResult;

/**
 * Write side of the search client; each call takes a batch so several entries go through in one
 * request.
 */
public interface IndexWriter<T extends BaseModel> {

    /**
     * 插入或者更新索引
     *
     * @param datas 待索引的实体类
     * @return 索引写入结果
     */
    WriteIndexResult createOrUpdateIndex(T... datas);

    /**
     * 根据给定文件id删除对应的索引
     *
     * @param ids 文件id
     * @return 索引写入结果
     */
    WriteIndexResult deleteIndex(String... ids);

}
