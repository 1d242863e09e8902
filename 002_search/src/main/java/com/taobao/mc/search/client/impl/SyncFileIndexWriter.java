/*
 * Writes and deletes file index entries at once by delegating to the injected FileIndexService on
 * the FILE_INDEX core, returning its result directly.
 */
package com.taobao.mc.search.client.impl;

import com.taobao.mc.search.client.IndexWriter;
import com.taobao.mc.search.constants.CoreNames;
import com.taobao.mc.search.model.FileInfo;
import com.taobao.mc.search.param.WriteIndexResult;
import com.taobao.mc.search.service.FileIndexService;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncFileIndexWriter implements IndexWriter<FileInfo> {

    private static final Logger logger = LoggerFactory.getLogger(SyncFileIndexWriter.class);

    private FileIndexService fileIndexService;


    @Override
    public WriteIndexResult createOrUpdateIndex(FileInfo... fileInfos) {
        // Arrays.asList gives a fixed-size view of the caller's array, not a copy. A null array is
        // passed on as null, so the service decides how to report it.
        return fileIndexService.createOrUpdateIndex(fileInfos == null ? null : Arrays.asList(fileInfos), CoreNames.FILE_INDEX);
    }

    @Override
    public WriteIndexResult deleteIndex(String... ids) {
        return fileIndexService.deleteIndex(ids == null ? null : Arrays.asList(ids), CoreNames.FILE_INDEX);
    }

    public void setFileIndexService(FileIndexService fileIndexService) {
        this.fileIndexService = fileIndexService;
    }
}
