/*
 * Index entity for a file, adding the file name, which SolrJ binds in the same way as the
 * inherited id.
 */
package com.taobao.mc.search.model;

import org.apache.solr.client.solrj.beans.Field;

/**
 * 文件索引实体
 */
public class FileInfo extends BaseModel {
    private static final long serialVersionUID = 1L;

    @Field
    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
