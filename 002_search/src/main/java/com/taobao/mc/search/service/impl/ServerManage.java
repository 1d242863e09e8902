/*
 * Creates each core's clients on first request and keeps them in two EnumMaps, so every later
 * request for that core returns the same instance. The URL is computed only at creation, so
 * changing the property afterwards does not affect clients already built. An unset property falls
 * back to a localhost root. Both getters synchronize on the class, so concurrent first calls still
 * create one client per core.
 */
package com.taobao.mc.search.service.impl;

import com.taobao.mc.search.constants.CoreNames;

import java.util.EnumMap;
import java.util.Map;

import org.apache.solr.client.solrj.impl.ConcurrentUpdateSolrServer;
import org.apache.solr.client.solrj.impl.HttpSolrServer;

/**
 * 每个core一个读用的HttpSolrServer和一个写用的ConcurrentUpdateSolrServer, 地址为 Solr根地址/core名.
 * Solr根地址取自系统属性 mc.search.solr.url, 在首次取server之前设置.
 */
public class ServerManage {

    public static final String SOLR_URL_PROPERTY = "mc.search.solr.url";

    private static final String DEFAULT_SOLR_URL = "http://localhost:8983/solr";

    private static final Map<CoreNames, HttpSolrServer> httpServers = new EnumMap<CoreNames, HttpSolrServer>(CoreNames.class);

    private static final Map<CoreNames, ConcurrentUpdateSolrServer> concurrentServers = new EnumMap<CoreNames, ConcurrentUpdateSolrServer>(
            CoreNames.class);

    public static synchronized HttpSolrServer getHttpServer(CoreNames core) {
        HttpSolrServer server = httpServers.get(core);
        if (server == null) {
            server = new HttpSolrServer(getCoreUrl(core));
            httpServers.put(core, server);
        }
        return server;
    }

    public static synchronized ConcurrentUpdateSolrServer getConCurrentServer(CoreNames core) {
        ConcurrentUpdateSolrServer server = concurrentServers.get(core);
        if (server == null) {
            // Queue of 100 updates drained by one sender thread.
            server = new ConcurrentUpdateSolrServer(getCoreUrl(core), 100, 1);
            concurrentServers.put(core, server);
        }
        return server;
    }

    private static String getCoreUrl(CoreNames core) {
        return System.getProperty(SOLR_URL_PROPERTY, DEFAULT_SOLR_URL) + "/" + core.getCoreName();
    }
}
