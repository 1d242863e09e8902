/*
 * Base of the index entities and the holder of the document id; SolrJ's @Field binds it to the
 * document field of the same name.
 */
package com.taobao.mc.search.model;

import java.io.Serializable;

import org.apache.solr.client.solrj.beans.Field;

/**
 * 索引实体的基类, id 即 FileIndexColumn.ID 对应的字段
 */
public class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @Field
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
