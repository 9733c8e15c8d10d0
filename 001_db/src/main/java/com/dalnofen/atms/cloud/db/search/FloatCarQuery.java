/*
 * Runs float-car searches against the HBase table named by db.hbase.floatingcar.table.
 * executeQuery builds a Scan with FloatCarQueryStringParserImpl, passes it to a DefferedRequest
 * callback on a Deferred holding a result list, and turns that list into one page of a
 * SearchQuery. getSize counts matching rows through an HBase AggregationClient on a worker thread.
 * Both read their settings from the CloudDB config, so initialize must run first.
 */
package com.dalnofen.atms.cloud.db.search;

import com.stumbleupon.async.Deferred;
import com.dalnofen.atms.cloud.db.core.CloudDB;
import com.dalnofen.atms.cloud.db.entity.Const;
import com.dalnofen.atms.cloud.db.entity.IdEntity;
import com.dalnofen.atms.cloud.db.parse.FloatCarQueryStringParserImpl;
import com.dalnofen.atms.cloud.db.parse.QueryStringParser;
import com.dalnofen.atms.cloud.db.utils.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.client.coprocessor.AggregationClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 浮动车 数据查询
 * @描述 HBase 插件查询类 <br/>
 * 
 */
public class FloatCarQuery extends SearchPlugin {
	private static final Logger logger = LoggerFactory.getLogger(FloatCarQuery.class);
	
	/**
	 * Set by initialize; executeQuery and getSize call db.getConfig() at once, so calling them
	 * before initialize throws NullPointerException.
	 */
	CloudDB db;
	
	QueryStringParser parser;
	
	@Override
	public void initialize(CloudDB tsdb) {
		this.db = tsdb;
	}

	/**
	 * 数据查询响应方法
	 * @param query
	 * @return
	 */
	@Override
	public SearchQuery executeQuery(QueryString query) {
		Config config = db.getConfig();
		String tablename = config.getString("db.hbase.floatingcar.table");
		int pageSize = config.getInt("db.search.pageSize");
		// The pageSize parameter replaces the configured size only when it parses to a positive
		// int. "0" or "-5" keep the config value, and a non-numeric value makes Integer.parseInt
		// throw NumberFormatException out of this method.
		if(query.containsKey("pageSize")) {
			String pageSizeString = query.getFirst("pageSize");
			if(StringUtils.isNotBlank(pageSizeString)) {
				int requestedPageSize = Integer.parseInt(pageSizeString);
				if(requestedPageSize > 0) {
					pageSize = requestedPageSize;
				}
			}
		}
		//创建查询条件
		QueryStringParser parser = new FloatCarQueryStringParserImpl();
		parser.setSearchType(searchType());
		parser.setConfig(config);
		logger.info("查询数据表:" + tablename);
		List<IdEntity> result = new ArrayList<IdEntity>();
		Date date = new Date();
		// def already holds the list, so the join below returns that same list at once, and a
		// callback added later runs right away on this thread.
		Deferred<List<IdEntity>> def = Deferred.fromResult(result);
		ArrayList<Deferred<List<IdEntity>>> deferreds = new ArrayList<Deferred<List<IdEntity>>>();
		//查询返回结果
		try {
			result = def.joinUninterruptibly();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		deferreds.add(def.addCallback(new DefferedRequest(tablename,config,pageSize,parser.parse(query, null, pageSize))));
		SearchQuery<IdEntity> queryResult = new SearchQuery<IdEntity>();
		queryResult.setLimit(pageSize);
		queryResult.setTime(new Date().getTime() - date.getTime());
		logger.info("查到的数据条数:" + result.size());
		// A full page marks where the next page starts. With pageSize 15 and 20 rows, the id at
		// index 14 becomes the start key, and results keep indices 0 to 13, which is 14 rows.
		if(result.size() >= pageSize) {
			queryResult.setStartKey(result.get(pageSize - 1).getId());
			result = result.subList(0, pageSize - 1);
		}
		queryResult.setResults(result);
		queryResult.setQueryString(query);
		return queryResult;
	}

	@Override
	public String version() {
		return "1.0.0";
	}

	@Override
	public String searchType() {
		return Const.FLOATINGCAR_PLUGIN_NAME;
	}

	@Override
	public long getSize(QueryString query) {
		Config config = db.getConfig();
		String tablename = config.getString("db.hbase.floatingcar.table");
		QueryStringParser parsers = new FloatCarQueryStringParserImpl();
        parsers.setSearchType(searchType());
        parsers.setConfig(config);
		Date date = new Date();
		AtomicLong row = new AtomicLong(0);
		//创建ZK 链接
		Configuration configuration = HBaseConfiguration.create();   
		// Each host gets a trailing comma, so ["a", "b"] gives "a,b,".
		StringBuilder brokers = new StringBuilder();
		for (String host : config.getStringArray("hbase.zookeeper.quorum")) {
			brokers.append(host).append(",");
		}
		configuration.set("hbase.zookeeper.quorum", brokers.toString());
		// Each call creates its own pool of 5 threads, shut down once the waits end, however
		// they end.
		ExecutorService services = Executors.newFixedThreadPool(5);
		List<Future> tasks = new ArrayList<Future>();
		SizeRequestThread thread = new SizeRequestThread(row,"",  tablename, parsers.parse(query, null, 0),new AggregationClient(configuration));
		tasks.add(services.submit(thread));
		try {
			for(Future future : tasks){
				// Interrupted or failed waits are only printed, so the method still returns
				// whatever row holds, which is 0 if nothing was added.
				future.get();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} finally {
			services.shutdown();
		}
		
		// Whole seconds, truncated by integer division.
		logger.info("search times " + ((new Date().getTime() - date.getTime()) / 1000)
				+ " s");
		return row.get();
	}
}
