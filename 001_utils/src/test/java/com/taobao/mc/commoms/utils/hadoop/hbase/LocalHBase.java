/*
 * Starts HBase and a mini ZooKeeper in a temp folder on first use and hands the same configuration
 * to every later caller; tests create tables and HBaseManager instances through it.
 */
package com.taobao.mc.commoms.utils.hadoop.hbase;

import java.io.File;
import java.nio.file.Files;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.LocalHBaseCluster;
import org.apache.hadoop.hbase.client.HBaseAdmin;
import org.apache.hadoop.hbase.master.HMaster;
import org.apache.hadoop.hbase.regionserver.HRegionServer;
import org.apache.hadoop.hbase.zookeeper.MiniZooKeeperCluster;

/**
 * A real HBase 0.90 in local mode with its own ZooKeeper, started once per test JVM.
 */
public class LocalHBase {

	/**
	 * Null until a start completes, so it doubles as the started flag.
	 */
	private static Configuration conf;

	private static int zooKeeperPort;

	/**
	 * Synchronized so that concurrent first calls start only one cluster.
	 */
	public static synchronized Configuration start() throws Exception {
		if (conf != null) {
			return conf;
		}
		// Every data and temp folder goes under this one directory.
		File dir = Files.createTempDirectory("hbase").toFile();
		Configuration c = HBaseConfiguration.create();
		c.set("hbase.cluster.distributed", "false");
		c.set("hbase.rootdir", new File(dir, "root").toURI().toString());
		c.set("hbase.tmp.dir", new File(dir, "tmp").getPath());
		c.set("hadoop.tmp.dir", new File(dir, "hadoop").getPath());
		c.set("hbase.zookeeper.property.dataDir", new File(dir, "zk").getPath());
		c.set("hbase.zookeeper.quorum", "localhost");
		// Port -1 turns off the web UIs of the master and the region server.
		c.setInt("hbase.master.info.port", -1);
		c.setInt("hbase.regionserver.info.port", -1);
		// The master waits for just one region server, checking every 100 ms.
		c.setInt("hbase.master.wait.on.regionservers.maxtostart", 1);
		c.setInt("hbase.master.wait.on.regionservers.interval", 100);
		MiniZooKeeperCluster zooKeeper = new MiniZooKeeperCluster();
		// ZooKeeper starts first, and the client port it reports is the one HBase is told to use.
		zooKeeperPort = zooKeeper.startup(new File(dir, "zk"));
		c.setInt("hbase.zookeeper.property.clientPort", zooKeeperPort);
		LocalHBaseCluster cluster = new LocalHBaseCluster(c, 1, 1, HMaster.class, HRegionServer.class);
		cluster.startup();
		// Returns only once the master is initialized, so table creation and clients find a
		// working master.
		while (!cluster.getActiveMaster().isInitialized()) {
			Thread.sleep(100);
		}
		// Set last, so a failed start leaves conf null and the next call tries again.
		conf = c;
		return conf;
	}

	public static int getZooKeeperPort() throws Exception {
		start();
		return zooKeeperPort;
	}

	public static void createTable(String table, String... families) throws Exception {
		HTableDescriptor descriptor = new HTableDescriptor(table);
		for (String family : families) {
			descriptor.addFamily(new HColumnDescriptor(family));
		}
		new HBaseAdmin(start()).createTable(descriptor);
	}

	/**
	 * An HBaseManager set up as a caller would, pointed at this HBase.
	 */
	public static HBaseManager newManager() throws Exception {
		// Configured the way a caller would be: host localhost and the mini ZooKeeper's port, then
		// init.
		HBaseManager manager = new HBaseManager();
		manager.setOnlineServers("localhost");
		manager.setPort(getZooKeeperPort());
		manager.init();
		return manager;
	}
}
