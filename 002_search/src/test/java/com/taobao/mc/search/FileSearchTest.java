/*
 * Runs the search service end to end against an embedded Solr started once for the class, through
 * a sync writer and a reader that share one FileIndexServiceImpl. It also checks the async writer
 * against a local HBase table. Tests share the running Solr and do not clear it, so documents
 * written by one test stay visible to the others; the f-id counts in indexFindAndDelete hold only
 * while no other test writes ids starting with f to that core.
 */
package com.taobao.mc.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taobao.mc.commoms.utils.hadoop.hbase.HBaseManager;
import com.taobao.mc.commoms.utils.hadoop.hbase.LocalHBase;
import com.taobao.mc.commoms.utils.timer.retry.HbaseAsyncProcessor;
import com.taobao.mc.commoms.utils.timer.retry.HbaseAsyncProcessorTest;
import com.taobao.mc.search.client.impl.AsynFileIndexWriter;
import com.taobao.mc.search.client.impl.FileIndexReader;
import com.taobao.mc.search.client.impl.SyncFileIndexWriter;
import com.taobao.mc.search.constants.CoreNames;
import com.taobao.mc.search.constants.ErrorCode;
import com.taobao.mc.search.model.FileInfo;
import com.taobao.mc.search.param.IndexQuery;
import com.taobao.mc.search.param.QueryIndexResult;
import com.taobao.mc.search.service.helper.AppendHelper;
import com.taobao.mc.search.service.impl.FileIndexServiceImpl;
import com.taobao.mc.search.service.impl.ServerManage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.embedded.JettySolrRunner;
import org.apache.solr.client.solrj.impl.HttpSolrServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class FileSearchTest {

    private static JettySolrRunner solr;

    private static FileIndexServiceImpl service = new FileIndexServiceImpl();

    private static SyncFileIndexWriter writer = new SyncFileIndexWriter();

    private static FileIndexReader reader = new FileIndexReader();

    /**
     * Starts Solr on a copy of the shipped home and points the clients at it.
     */
    @BeforeClass
    public static void startSolr() throws Exception {
        // new File on the resource URI needs the home to be a plain directory; a resource inside a
        // jar gives a URI that File rejects.
        final Path shipped = new File(FileIndexServiceImpl.class.getResource("/solr/solr.xml").toURI()).getParentFile().toPath();
        // Solr writes its index under the home, so running on a temporary copy leaves the shipped
        // files unchanged.
        final Path home = Files.createTempDirectory("solr");
        // Files.walk visits a folder before its contents, so each target folder exists before
        // files are copied into it.
        for (Path p : (Iterable<Path>) Files.walk(shipped)::iterator) {
            Path target = home.resolve(shipped.relativize(p).toString());
            if (Files.isDirectory(p)) {
                Files.createDirectories(target);
            } else {
                Files.copy(p, target);
            }
        }
        System.setProperty("jetty.testMode", "true");
        // Port 0 lets Jetty choose a free port, which getLocalPort reads back after start.
        solr = new JettySolrRunner(home.toString(), "/solr", 0, null, null, false);
        solr.start();
        // Set after start, once the port is known, and before any test builds a client, since
        // ServerManage reads the property only when it creates one.
        System.setProperty(ServerManage.SOLR_URL_PROPERTY, "http://127.0.0.1:" + solr.getLocalPort() + "/solr");
        writer.setFileIndexService(service);
        reader.setFileIndexService(service);
    }

    @AfterClass
    public static void stopSolr() throws Exception {
        solr.stop();
    }

    private static FileInfo file(String id, String name) {
        FileInfo info = new FileInfo();
        info.setId(id);
        info.setFileName(name);
        return info;
    }

    private static QueryIndexResult find(String q, int start, int rows) {
        IndexQuery query = new IndexQuery();
        query.setQuery(q);
        query.setStart(start);
        query.setRows(rows);
        return reader.queryIndex(query);
    }

    /**
     * Over the three f documents, start 1 and rows 1 still give numFound 3 but only one document;
     * the id comes back as a one-element list.
     */
    @Test
    public void indexFindAndDelete() {
        assertTrue(writer.createOrUpdateIndex(file("f1", "a.txt"), file("f2", "b.txt"), file("f3", "c.txt")).isSuccess());
        QueryIndexResult byName = find("fileName:b.txt", 0, 10);
        assertTrue(byName.isSuccess());
        assertEquals(1, byName.getNumFound());
        assertEquals(Arrays.<Object> asList("f2"), byName.getDocuments().get(0).get("id"));
        QueryIndexResult page = find("id:f*", 1, 1);
        assertEquals(3, page.getNumFound());
        assertEquals(1, page.getDocuments().size());

        // The service commits the delete, so the queries right after it already miss f1.
        assertEquals(ErrorCode.SUCCESS.getErrorCode(), writer.deleteIndex("f1").getRetCode());
        assertEquals(0, find("id:f1", 0, 10).getNumFound());
        assertEquals(2, find("id:f*", 0, 10).getNumFound());
    }

    @Test
    public void nullOrEmptyCallsGiveParamError() {
        int param = ErrorCode.PARAM_ERROR.getErrorCode();
        assertEquals(param, writer.createOrUpdateIndex().getRetCode());
        // Casting null to FileInfo[] passes a null array to the varargs method rather than an
        // array holding one null.
        assertEquals(param, writer.createOrUpdateIndex((FileInfo[]) null).getRetCode());
        assertEquals(param, writer.deleteIndex().getRetCode());
        assertEquals(param, reader.queryIndex(null).getRetCode());
        assertEquals(param, service.append(null, CoreNames.FILE_INDEX, null).getRetCode());
    }

    /**
     * x1 is stored as old and x2 is not stored, so the helper makes x1 old+new from its stored
     * value and x2 fresh from the empty map, and the final query counts both.
     */
    @Test
    public void appendMergesStoredFields() {
        assertTrue(service.createOrUpdateIndex(Arrays.asList(file("x1", "old")), CoreNames.FILE_FEATURE).isSuccess());
        AppendHelper<FileInfo> helper = new AppendHelper<FileInfo>() {
            public FileInfo append(FileInfo model, Map<String, Collection<Object>> data) {
                Collection<Object> name = data.get("fileName");
                model.setFileName(name == null ? "fresh" : name.iterator().next() + "+new");
                return model;
            }
        };
        assertTrue(service.append(Arrays.asList(file("x1", null), file("x2", null)), CoreNames.FILE_FEATURE, helper).isSuccess());
        IndexQuery query = new IndexQuery();
        query.setQuery("fileName:old+new OR fileName:fresh");
        assertEquals(2, service.queryIndex(query, CoreNames.FILE_FEATURE).getNumFound());
    }

    @Test
    public void solrFailureGivesServiceUnavailable() {
        // Port 1 on the loopback address normally has no listener, so the query fails to connect;
        // the error message is expected to name that address.
        FileIndexServiceImpl down = new FileIndexServiceImpl() {
            @Override
            public SolrServer getReadServer(CoreNames core) {
                return new HttpSolrServer("http://127.0.0.1:1/solr/" + core.getCoreName());
            }
        };
        IndexQuery query = new IndexQuery();
        query.setQuery("*:*");
        QueryIndexResult result = down.queryIndex(query, CoreNames.FILE_INDEX);
        assertEquals(ErrorCode.SERVICE_UNAVAILABLE.getErrorCode(), result.getRetCode());
        assertTrue(result.getErrMsg(), result.getErrMsg().contains("127.0.0.1:1"));
    }

    /**
     * Each async call stores one task row in HBase instead of touching Solr. The test expects
     * queued to return the create row before the delete row, with the row key first and the JSON
     * payload third in each row.
     */
    @Test
    public void asyncWriterQueuesTasksInHBase() throws Exception {
        LocalHBase.createTable("search_tasks", HbaseAsyncProcessor.FAMILY);
        HBaseManager manager = LocalHBase.newManager();
        HbaseAsyncProcessor processor = new HbaseAsyncProcessor();
        processor.setHbaseManager(manager);
        processor.setTableName("search_tasks");
        AsynFileIndexWriter async = new AsynFileIndexWriter();
        async.setHbaseAsyncProcessor(processor);

        assertTrue(async.createOrUpdateIndex(file("q1", "queued.txt")).isSuccess());
        assertTrue(async.deleteIndex("q2").isSuccess());
        List<String[]> rows = HbaseAsyncProcessorTest.queued(manager, "search_tasks");
        assertEquals(2, rows.size());
        assertEquals("[{\"id\":\"q1\",\"fileName\":\"queued.txt\"}]", rows.get(0)[2]);
        assertTrue(rows.get(0)[0].startsWith("filesearch_createOrUpdateIndexTask_"));
        assertEquals("[\"q2\"]", rows.get(1)[2]);
        assertEquals(ErrorCode.PARAM_ERROR.getErrorCode(), async.createOrUpdateIndex().getRetCode());

        // A plain new HBaseManager replaces the local one, and the next queued delete is expected
        // to come back as SERVICE_UNAVAILABLE.
        processor.setHbaseManager(new HBaseManager());
        assertEquals(ErrorCode.SERVICE_UNAVAILABLE.getErrorCode(), async.deleteIndex("q3").getRetCode());
    }
}
