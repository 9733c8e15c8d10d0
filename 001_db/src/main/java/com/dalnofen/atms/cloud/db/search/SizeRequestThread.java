package com.dalnofen.atms.cloud.db.search;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.client.coprocessor.AggregationClient;
import org.apache.hadoop.hbase.client.coprocessor.LongColumnInterpreter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runnable form of the row count, for submitting to an ExecutorService. Each task owns its
 * AggregationClient and adds its count into an AtomicLong shared with the other tasks, so the
 * caller reads the total after waiting on the futures.
 */
public class SizeRequestThread implements Runnable{
	private static final Logger logger = LoggerFactory.getLogger(SizeRequestThread.class);
	
	AtomicLong row = null;
	
	String label = null;
	
	String tablename = null;
	
	Scan scan = null;
	
	/**
	 * Not shared: the callers build a separate client for each task.
	 */
	AggregationClient client;
	
	public SizeRequestThread(AtomicLong row, String label, String tablename, Scan scan,AggregationClient client) {
		this.row = row;
		this.label = label;
		this.tablename = tablename;
		this.scan = scan;
		this.client = client;
	}

	/**
	 * 统计数据并归并
	 */
	@Override
	public void run() {
		try
	    {
	       // The count comes from the aggregation coprocessor, limited to the rows the Scan
	       // selects.
	       Long count = client.rowCount(TableName.valueOf(tablename), new LongColumnInterpreter(), scan);
	       logger.info(label + " count: " + count);
	       row.addAndGet(count);
	    }
	    catch(Throwable e)
	    {
	      // Every Throwable is caught here, so run never throws. A Future for this task completes
	      // normally even when the count failed and added nothing.
	      e.printStackTrace();
	    }
	}


}
