/*
 * Supplies separate Solr servers for reading from and writing to each core.
 */
package com.taobao.mc.search.service;

import com.taobao.mc.search.constants.CoreNames;

import org.apache.solr.client.solrj.SolrServer;

public interface ProtistFileIndexService {

	SolrServer getReadServer(CoreNames core);
	
	SolrServer getWriteServer(CoreNames core);
}
