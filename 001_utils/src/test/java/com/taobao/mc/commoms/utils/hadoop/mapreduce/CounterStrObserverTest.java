/*
 * Runs a real map-only job with Hadoop's local runner over three input lines, and checks that
 * CounterStrObserver renders the job's counters as text and appends them again on each update.
 */
package com.taobao.mc.commoms.utils.hadoop.mapreduce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapred.FileInputFormat;
import org.apache.hadoop.mapred.FileOutputFormat;
import org.apache.hadoop.mapred.JobClient;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.RunningJob;
import org.apache.hadoop.mapred.lib.IdentityMapper;
import org.junit.Test;

public class CounterStrObserverTest {

	@Test
	public void updateAppendsTheCountersOfALocalJob() throws Exception {
		File dir = Files.createTempDirectory("mr").toFile();
		File input = new File(dir, "in.txt");
		Files.write(input.toPath(), "a\nb\nc\n".getBytes(StandardCharsets.UTF_8));
		JobConf conf = new JobConf();
		// The local job runner and the local file system keep the job inside the test JVM.
		conf.set("mapred.job.tracker", "local");
		conf.set("fs.default.name", "file:///");
		conf.set("hadoop.tmp.dir", new File(dir, "tmp").getPath());
		conf.setMapperClass(IdentityMapper.class);
		conf.setNumReduceTasks(0);
		FileInputFormat.setInputPaths(conf, new Path(input.toURI().toString()));
		FileOutputFormat.setOutputPath(conf, new Path(new File(dir, "out").toURI().toString()));
		RunningJob job = JobClient.runJob(conf);

		CounterStrObserver observer = new CounterStrObserver();
		// A null observable is accepted; the job goes in as the second argument.
		observer.update(null, job);
		String once = observer.getCountersString();
		assertTrue(once, once.contains("Map input records=3"));
		observer.update(null, job);
		// A second update appends rather than replaces, giving the first text twice.
		assertEquals(once + once, observer.getCountersString());
	}
}
