/*
 * Routes reads for a core to ServerManage.getHttpServer and writes to
 * ServerManage.getConCurrentServer. It implements both interface methods but is declared abstract,
 * so it is used through a subclass.
 */
package com.taobao.mc.search.service.impl;

import com.taobao.mc.search.constants.CoreNames;
import com.taobao.mc.search.service.ProtistFileIndexService;

import org.apache.solr.client.solrj.SolrServer;

public abstract class AbstractProtistFileIndexService implements ProtistFileIndexService {

	@Override
	public SolrServer getReadServer(CoreNames core) {
		return ServerManage.getHttpServer(core);
	}

	@Override
	public SolrServer getWriteServer(CoreNames core) {
		return ServerManage.getConCurrentServer(core);
	}

}
