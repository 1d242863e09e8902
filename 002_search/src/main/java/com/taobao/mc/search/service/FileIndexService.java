package com.taobao.mc.search.service;

import com.taobao.mc.search.constants.CoreNames;
import com.taobao.mc.search.model.BaseModel;
import com.taobao.mc.search.param.IndexQuery;
import com.taobao.mc.search.param.QueryIndexResult;
import com.taobao.mc.search.param.WriteIndexResult;
import com.taobao.mc.search.service.helper.AppendHelper;

import java.util.List;

/**
 * Index operations parameterised by core, so one implementation can serve every core in CoreNames.
 */
public interface FileIndexService {
    /**
     * 索引文件信息
     * @param fileInfos 索引内容列表
     * @return 索引构建结果
     */
    <T extends BaseModel>WriteIndexResult createOrUpdateIndex(List<T> fileInfos,CoreNames core);

    /**
     * 删除文件索引
     * @param ids 待删除的文件id
     * @return 索引删除结果
     */
    WriteIndexResult deleteIndex(List<String> ids,CoreNames core);

    /**
     * 索引查询
     * @param query 查询条件
     * @return 查询结果
     */
    QueryIndexResult queryIndex(IndexQuery query,CoreNames core);
    /**
     * 向已有索引追加数据
     * @param models 待追加的对象列表
     * @param helper 追加处理器
     * @return 索引写入结果
     */
    public <T extends BaseModel> WriteIndexResult append(List<T> models,CoreNames core,AppendHelper<T> helper);
}
