/*
 * Runs a vehicle-pass query against the main cross table with a single scan, built by
 * CrossQueryStringParserImpl without a bucket prefix. It counts matches with the HBase aggregation
 * client. initialize must run first, since both methods use the database and getSize uses the
 * client that initialize creates.
 */
package com.dalnofen.atms.cloud.db.search;

import com.stumbleupon.async.Deferred;
import com.dalnofen.atms.cloud.db.core.CloudDB;
import com.dalnofen.atms.cloud.db.entity.Const;
import com.dalnofen.atms.cloud.db.entity.IdEntity;
import com.dalnofen.atms.cloud.db.parse.CrossQueryStringParserImpl;
import com.dalnofen.atms.cloud.db.parse.QueryStringParser;
import com.dalnofen.atms.cloud.db.utils.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.coprocessor.AggregationClient;
import org.apache.hadoop.hbase.client.coprocessor.LongColumnInterpreter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrossQuery extends SearchPlugin {

	CloudDB db;

	AggregationClient client = null;
	
	private static final Logger logger = LoggerFactory.getLogger(CrossQuery.class);

	@Override
	public void initialize(CloudDB tsdb) {
		db = tsdb;
		// The aggregation client is built once here and reused for every getSize call.
		Configuration configuration =db.getConfiguration();
		 client = new AggregationClient(configuration);
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public SearchQuery executeQuery(QueryString query) {
		logger.info("cross----");
		Config config = db.getConfig();
		String tablename = config.getString("db.hbase.cross.table");

		int pageSize = config.getInt("db.search.pageSize");
		if (query.containsKey("pageSize")) {
			String pageSizeString = query.getFirst("pageSize");
			if (StringUtils.isNotBlank(pageSizeString))
				pageSize = Integer.parseInt(pageSizeString);
		}
		QueryStringParser parser = new CrossQueryStringParserImpl();
		parser.setSearchType(searchType());
		parser.setConfig(config);
		
		logger.info("查询数据表:"+tablename);
		List<IdEntity> result = new ArrayList<IdEntity>();
		Date date = new Date();
		// The Deferred already has its result, so addCallback below runs the scan at once and
		// fills this same list before the paging check.
		Deferred<List<IdEntity>> def = Deferred.fromResult(result);
		try {
			result = def.joinUninterruptibly();
		} catch (Exception e) {
			e.printStackTrace();
		}
		DefferedRequest req = new DefferedRequest(tablename,
				config,
				pageSize,
				parser.parse(query, null, pageSize));
		def.addCallback(req);
		SearchQuery<IdEntity> queryResult = new SearchQuery<IdEntity>();
		queryResult.setLimit(pageSize);
		queryResult.setTime(new Date().getTime() - date.getTime());
		logger.info("查到的数据条数:"+result.size());
		// With pageSize 20 and 20 or more rows, the id of the entry at index 19 becomes the resume
		// key and only the first 19 rows are returned.
		if (pageSize > 0 && result.size() >= pageSize) {
			queryResult.setStartKey(result.get(pageSize - 1).getId());
			result = result.subList(0, pageSize - 1);
		}
		queryResult.setResults(result);
		queryResult.setQueryString(query);
		return queryResult;
	}

	@Override
	public long getSize(QueryString query) {
		Config config = db.getConfig();
		String tablename = config.getString("db.hbase.cross.table");

		
		QueryStringParser parser = new CrossQueryStringParserImpl();
		parser.setSearchType(searchType());
		parser.setConfig(config);
		Date date = new Date();
		long row = 0;
		try {
			// Page size 0 keeps the count from being limited. Any Throwable is printed, and 0 is
			// returned.
			row = client.rowCount(TableName.valueOf(tablename),new LongColumnInterpreter(),parser.parse(query,null,0));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		logger.info("search times "+(new Date().getTime()-date.getTime())/1000+" s");
		return row;
	}

	@Override
	public String version() {
		return "1.0";
	}

	@Override
	public String searchType() {
		return Const.CROSS_SEARCH_PLUGIN_NAME;
	}

}
