package com.dalnofen.atms.cloud.db.search;

import com.stumbleupon.async.Callback;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.client.coprocessor.AggregationClient;
import org.apache.hadoop.hbase.client.coprocessor.LongColumnInterpreter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Async callback form of a row count. Given an AggregationClient, it counts the rows of a table
 * that match a Scan and adds the count to an AtomicLong shared by the caller. It returns the same
 * client, so later callbacks in the chain get it back unchanged.
 */
public class SizeRequest implements Callback<AggregationClient,AggregationClient> {
	private static final Logger logger = LoggerFactory.getLogger(SizeRequest.class);
	
	/**
	 * Accumulator shared across requests; addAndGet keeps concurrent additions exact.
	 */
	AtomicLong row = null;
	
	/**
	 * Used only to prefix the log line.
	 */
	String label = null;
	
	String tablename = null;
	
	Scan scan = null;
	
	public SizeRequest(AtomicLong row, String label, String tablename, Scan scan) {
		this.row = row;
		this.label = label;
		this.tablename = tablename;
		this.scan = scan;
	}

	/**
	 * 统计数据并归并
	 * @param client
	 */
	@Override
	public AggregationClient call(AggregationClient client) throws Exception {
		try
	    {
	       // rowCount runs the count server-side with the HBase aggregation coprocessor over the
	       // rows the Scan selects.
	       Long count = client.rowCount(TableName.valueOf(tablename), new LongColumnInterpreter(), scan);
	       logger.info(label + " count: " + count);
	       row.addAndGet(count);
	    }
	    catch(Throwable e)
	    {
	      // Any failure, including a null count failing to unbox, is printed and adds nothing to
	      // row. The callback still returns normally, so the chain continues.
	      e.printStackTrace();
	    }
		return client;
	}

}
