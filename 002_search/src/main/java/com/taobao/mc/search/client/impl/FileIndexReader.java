/*
 * Answers index queries by passing each query unchanged to the injected FileIndexService, always
 * against the FILE_INDEX core.
 */
package com.taobao.mc.search.client.impl;

import com.taobao.mc.search.client.IndexReader;
import com.taobao.mc.search.constants.CoreNames;
import com.taobao.mc.search.param.IndexQuery;
import com.taobao.mc.search.param.QueryIndexResult;
import com.taobao.mc.search.service.FileIndexService;

public class FileIndexReader implements IndexReader {

    private FileIndexService fileIndexService;

    @Override
    public QueryIndexResult queryIndex(IndexQuery query) {
        // The core is fixed, so this reader cannot query any other core listed in CoreNames.
        return fileIndexService.queryIndex(query, CoreNames.FILE_INDEX);
    }

    public FileIndexService getFileIndexService() {
        return fileIndexService;
    }

    public void setFileIndexService(FileIndexService fileIndexService) {
        this.fileIndexService = fileIndexService;
    }
}
