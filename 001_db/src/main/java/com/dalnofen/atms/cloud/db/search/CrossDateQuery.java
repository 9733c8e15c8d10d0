/*
 * Runs a vehicle-pass query against the time-ordered table by issuing one scan per row-key prefix
 * and plate colour, collecting all rows into a single list; it counts matches the same way, in
 * parallel. Each Scan comes from QueryStringParserImpl, which reads the colour from the query. For
 * that reason the loops put one colour into the query, parse, and then remove the colour again.
 * Scans run one after another as DefferedRequest callbacks on an already-completed Deferred, so
 * each one appends to the same list, and later ones skip their scan once a page is full.
 */
package com.dalnofen.atms.cloud.db.search;

import com.stumbleupon.async.Deferred;
import com.dalnofen.atms.cloud.db.core.CloudDB;
import com.dalnofen.atms.cloud.db.entity.Const;
import com.dalnofen.atms.cloud.db.entity.IdEntity;
import com.dalnofen.atms.cloud.db.parse.QueryStringParser;
import com.dalnofen.atms.cloud.db.parse.QueryStringParserImpl;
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

//过车记录的查询具体过程
public class CrossDateQuery extends SearchPlugin {

	private static final Logger logger = LoggerFactory.getLogger(CrossDateQuery.class);

	CloudDB db;

	/**
	 * Replaced with a new parser on every executeQuery call.
	 */
	QueryStringParser parser;

	@Override
	public void initialize(CloudDB tsdb) {
		this.db = tsdb;

	}

	/**
	 * Puts each configured prefix in its own one-element list: i % size equals i for every index,
	 * so prefixes A and B give [[A], [B]].
	 */
	private List<List<String>> builderPrefix()
	{
		List<String> lst = new ArrayList<String>();
		String[] tablePrefix = this.db.getConfig().getStringArray("db.hbase.cross.date.table.prefix");
		for(int i=0;i<tablePrefix.length;i++){
		  String prefix =tablePrefix[i];
		  lst.add(prefix);
		}
		List<List<String>> lstBatchKeys=new ArrayList<List<String>>();
		for(int i=0;i<lst.size();i++)
			lstBatchKeys.add(new ArrayList<String>());
		for(int i=0;i<lst.size();i++)
			lstBatchKeys.get(i%lst.size()).add(lst.get(i));
		return lstBatchKeys;
	}
	

	@Override
	public SearchQuery<IdEntity> executeQuery(QueryString query) {
		Config config = db.getConfig();
		String tablename = config.getString("db.hbase.cross.date.table");

		int pageSize = config.getInt("db.search.pageSize");
		
		String[] colors=config.getStringArray("db.hbase.cross.date.table.prefix.color");	
		// A non-blank pageSize in the query overrides the configured default; a non-numeric value
		// makes parseInt throw.
		if (query.containsKey("pageSize")) {
			String pageSizeString = query.getFirst("pageSize");
			if (StringUtils.isNotBlank(pageSizeString))
				pageSize = Integer.parseInt(pageSizeString);
		}
		parser = new QueryStringParserImpl();
		parser.setSearchType(searchType());
		parser.setConfig(config);
		logger.info("查询时间序列表:"+tablename);
		List<IdEntity> result = new ArrayList<IdEntity>();
		Date date = new Date();
		ArrayList<Deferred<List<IdEntity>>> deferreds = new ArrayList<Deferred<List<IdEntity>>>();
		// def already holds result, so joinUninterruptibly returns that same list. Each
		// addCallback below then runs its request immediately and appends to it.
		Deferred<List<IdEntity>> def = Deferred.fromResult(result);
		try {
			result = def.joinUninterruptibly();
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<String> colorV = new ArrayList<String>();
		List<List<String>> listKeys = builderPrefix();
		for(List<String> keys:listKeys )
		{
			for (String key : keys) {
				// An explicit colour in the query means one scan per prefix; otherwise there is
				// one scan per configured colour.
				String plateColorString = query.getFirst(Const.SEARCH_PARAMS[5]);
				if (StringUtils.isNotBlank(plateColorString)) {
					deferreds.add(def.addCallback(new DefferedRequest(tablename,
							config,
							pageSize,
							parser.parse(query, key, pageSize))));
					continue;
				}
				for(int i=0;i<colors.length;i++)
				{   //颜色拆分多个scan 
					 String  color=colors[i];
					 colorV.clear();
					 colorV.add(color);
					 // parse reads the colour from the query, so the colour must be put here
					 // before parse. parse uses it before colorV is cleared for the next colour.
					 query.put(Const.SEARCH_PARAMS[5], colorV);
					 deferreds.add(def.addCallback(new DefferedRequest(tablename,
								config,
								pageSize,
								parser.parse(query, key, pageSize))));
				}
				// Removes the injected colour so the next prefix again takes the no-colour path; a
				// blank colour sent by the caller is removed as well.
				query.remove(Const.SEARCH_PARAMS[5]);
			}
		}
		
		Deferred.group(deferreds);
		SearchQuery<IdEntity> queryResult = new SearchQuery<IdEntity>();
		queryResult.setLimit(pageSize);
		queryResult.setTime(new Date().getTime() - date.getTime());
		logger.info("count:"+result.size());
		// With pageSize 20 and 20 or more rows, the did of the entry at index 19 becomes the
		// resume key and 19 rows are returned, so the next call starts at that row.
		if (pageSize > 0 && result.size() >= pageSize) {
			queryResult.setStartKey(result.get(pageSize - 1).getDid());
			result = result.subList(0, pageSize - 1);
		}
		queryResult.setQueryString(query);
		queryResult.setResults(result);
		deferreds.clear();
		return queryResult;
	}


	@Override
	public long getSize(QueryString query) {
		Config config = db.getConfig();
		String tablename = config.getString("db.hbase.cross.date.table");
		String[] tablePrefix = db.getConfig().getStringArray("db.hbase.cross.date.table.prefix");
		String[] colors=config.getStringArray("db.hbase.cross.date.table.prefix.color");
		QueryStringParser parsers = new QueryStringParserImpl();
		parsers.setSearchType(searchType());
		parsers.setConfig(config);
		Date date = new Date();
		AtomicLong rowCount = new AtomicLong(0);
		Configuration configuration=HBaseConfiguration.create();
		StringBuilder brokers = new StringBuilder();
		for (String broker : config.getStringArray("hbase.zookeeper.quorum"))
			brokers.append(broker).append(",");
		configuration.set("hbase.zookeeper.quorum", brokers.toString());
		// One thread per prefix-colour pair, which is the most tasks the loop below can submit.
		ExecutorService services=Executors.newFixedThreadPool(tablePrefix.length*colors.length);
		List<Future> tasks=new ArrayList<Future>();
		List<String> colorV = new ArrayList<String>();
		for (String string : tablePrefix) {
			String plateColorString = query.getFirst(Const.SEARCH_PARAMS[5]);
			if(StringUtils.isBlank(plateColorString))
			{
			
				for(int i=0;i<colors.length;i++)
				{   
					 String  color=colors[i];
					 colorV.clear();
					 colorV.add(color);
					 query.put(Const.SEARCH_PARAMS[5], colorV);
					 // Each task gets its own AggregationClient, the Scan parsed with page size 0,
					 // and the shared AtomicLong counter.
					 tasks.add(services.submit(new SizeRequestThread(rowCount,string,tablename,parsers.parse(query, string, 0),new AggregationClient(configuration))));
				}
				query.remove(Const.SEARCH_PARAMS[5]);
			}else
			{
				tasks.add(services.submit(new SizeRequestThread(rowCount,string,tablename,parsers.parse(query, string, 0),new AggregationClient(configuration))));
			}
		}
		try {
			// Waits for every task before reading the counter. An interrupted or failed task is
			// printed and the remaining futures are not awaited, but the pool is still shut down.
			for (Future future : tasks) {
				future.get();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} finally {
			services.shutdown();
		}
		logger.info("search times "+(new Date().getTime()-date.getTime())/1000+" s");
		// Returns whatever total the shared counter holds once the awaited tasks have finished.
		return rowCount.get();
	}

	@Override
	public String version() {
		return "1.0";
	}

	@Override
	public String searchType() {
		return Const.CROSS_DATE_PLUGIN_NAME;
	}

}
