/*
 * Runs GPS searches and row counts against the HBase table named by db.hbase.gps.table. When the
 * query names no GPS type, each type listed under db.hbase.gps.table.types is searched or counted
 * separately. executeQuery attaches one DefferedRequest callback per Scan to a Deferred holding
 * the result list, then pages that list into a SearchQuery. getSize submits one SizeRequestThread
 * per type to a five-thread pool, and all of them add into a single shared AtomicLong. initialize
 * must supply the CloudDB before either call.
 */
package com.dalnofen.atms.cloud.db.search;

import com.stumbleupon.async.Deferred;
import com.dalnofen.atms.cloud.db.core.CloudDB;
import com.dalnofen.atms.cloud.db.entity.Const;
import com.dalnofen.atms.cloud.db.entity.IdEntity;
import com.dalnofen.atms.cloud.db.parse.GpsQueryStringParserImpl;
import com.dalnofen.atms.cloud.db.parse.QueryStringParser;
import com.dalnofen.atms.cloud.db.utils.Config;

import java.util.ArrayList;
import java.util.Arrays;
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
 * GPS 数据查询
 * @描述 HBase 插件查询类 <br/>
 * 
 */
public class GpsQuery extends SearchPlugin {
	private static final Logger logger = LoggerFactory.getLogger(GpsQuery.class);
	
	/**
	 * Set by initialize; both query methods read its config first, so it must not be null when
	 * they run.
	 */
	CloudDB db;
	
	QueryStringParser parser;
	
	@Override
	public void initialize(CloudDB tsdb) {
		this.db = tsdb;
	}

	@Override
	public SearchQuery executeQuery(QueryString query) {
		Config config = db.getConfig();
		String tablename = config.getString("db.hbase.gps.table");
		int pageSize = config.getInt("db.search.pageSize");
		// Only a nonblank, positive pageSize parameter overrides the configured size; a
		// non-numeric one throws NumberFormatException from parseInt.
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
		QueryStringParser parser = new GpsQueryStringParserImpl();
		parser.setSearchType(searchType());
		parser.setConfig(config);
		logger.info("查询数据表:" + tablename);
		List<IdEntity> result = new ArrayList<IdEntity>();
		Date date = new Date();
		// The Deferred is created already holding the list, so the join returns at once, and each
		// callback added below runs immediately, in list order.
		Deferred<List<IdEntity>> def = Deferred.fromResult(result);
		ArrayList<Deferred<List<IdEntity>>> deferreds = new ArrayList<Deferred<List<IdEntity>>>();
		//查询返回结果
		try {
			result = def.joinUninterruptibly();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Without a type parameter, each configured type gets its own Scan, so three types add
		// three callbacks. With one, a single Scan is parsed with a null type and the parser reads
		// the type from the query.
		if(!query.containsKey(Const.GPS_SEARCH_PARAMS[0])) {
			String[] types = config.getStringArray("db.hbase.gps.table.types");
			for (int i = 0; i < types.length; i++) {
				String type = types[i];
				deferreds.add(def.addCallback(new DefferedRequest(tablename,config,pageSize,parser.parse(query, type, pageSize))));
			}
		} else {
			deferreds.add(def.addCallback(new DefferedRequest(tablename,config,pageSize,parser.parse(query, null, pageSize))));
		}
		SearchQuery<IdEntity> queryResult = new SearchQuery<IdEntity>();
		queryResult.setLimit(pageSize);
		queryResult.setTime(new Date().getTime() - date.getTime());
		logger.info("查到的数据条数:" + result.size());
		// Same paging rule as the float-car search: with pageSize 10 and 12 rows, the id at index
		// 9 becomes the start key and 9 rows are returned.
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
		return Const.GPS_PLUGIN_NAME;
	}

	@Override
	public long getSize(QueryString query) {
		Config config = db.getConfig();
		String tablename = config.getString("db.hbase.gps.table");
		QueryStringParser parsers = new GpsQueryStringParserImpl();
        parsers.setSearchType(searchType());
        parsers.setConfig(config);
		Date date = new Date();
		AtomicLong row = new AtomicLong(0);
		//创建ZK 链接
		Configuration configuration = HBaseConfiguration.create();   
		StringBuilder brokers = new StringBuilder();
		for (String host : config.getStringArray("hbase.zookeeper.quorum")) {
			brokers.append(host).append(",");
		}
		configuration.set("hbase.zookeeper.quorum", brokers.toString());
		ExecutorService services = Executors.newFixedThreadPool(5);
		List<Future> tasks = new ArrayList<Future>();
		// Without a type parameter, the query is given each type in turn before parse, so the
		// parser sees it. The key is removed after the loop, so the caller gets the query back
		// without it. If parse throws, the last type stays in the query.
		if(!query.containsKey(Const.GPS_SEARCH_PARAMS[0])) {
			String[] types = config.getStringArray("db.hbase.gps.table.types");
			for (int i = 0; i < types.length; i++) {
				String type = types[i];
				query.put(Const.GPS_SEARCH_PARAMS[0], Arrays.asList(type));
				// Each type gets its own AggregationClient, while all share row, so the counts for
				// the different types add up to one total.
				SizeRequestThread thread = new SizeRequestThread(row,type,  tablename, parsers.parse(query, type, 0),new AggregationClient(configuration));
				tasks.add(services.submit(thread));
			}
			query.remove(Const.GPS_SEARCH_PARAMS[0]);
		} else {
			// An explicit type is counted once, with the value taken from the query itself.
			String type = query.getFirst(Const.GPS_SEARCH_PARAMS[0]);
			SizeRequestThread thread = new SizeRequestThread(row,type,  tablename, parsers.parse(query, type, 0),new AggregationClient(configuration));
			tasks.add(services.submit(thread));
		}
		// The pool is shut down once the waits for the per-type counts end, however they end.
		try {
			for(Future future : tasks){
				future.get();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} finally {
			services.shutdown();
		}
		
		// Elapsed time is logged in whole seconds; a count under one second logs 0.
		logger.info("search times " + ((new Date().getTime() - date.getTime()) / 1000)
				+ " s");
		return row.get();
	}

	
}
