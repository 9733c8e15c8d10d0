/*
 * Turns a parsed query string into an HBase Scan for one row-key bucket. The plate colour and the
 * time bounds set the row range, and every other condition becomes a filter in one AND list.
 * Callers pass a bucket prefix (or null) and a page size; a positive page size also adds a
 * PageFilter. Row keys store time reversed, so the end time sets the start row and the start time
 * sets the stop row. setConfig must be called before parse whenever a lane code may be present,
 * because that branch reads the column family from config.
 */
package com.dalnofen.atms.cloud.db.parse;

import com.dalnofen.atms.cloud.db.data.Publisher;
import com.dalnofen.atms.cloud.db.entity.Const;
import com.dalnofen.atms.cloud.db.search.QueryString;
import com.dalnofen.atms.cloud.db.utils.Config;
import com.dalnofen.atms.cloud.db.utils.DateUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.filter.CompareFilter;
import org.apache.hadoop.hbase.filter.FilterList;
import org.apache.hadoop.hbase.filter.PageFilter;
import org.apache.hadoop.hbase.filter.RegexStringComparator;
import org.apache.hadoop.hbase.filter.RowFilter;
import org.apache.hadoop.hbase.filter.SingleColumnValueFilter;
import org.apache.hadoop.hbase.util.Bytes;

public class QueryStringParserImpl implements QueryStringParser {

	Log logger = LogFactory.getLog(QueryStringParserImpl.class);

	String searchType;

	/**
	 * Read only when a lane code is given, to look up the column family that holds the date-key
	 * column.
	 */
	Config config;

	@Override
	public Scan parse(QueryString queryString, String prefix, int pageSize) {
		Scan scan = new Scan();
		scan.setCaching(100);
		scan.setCacheBlocks(false);
		scan.setSmall(true);
		if (pageSize > 0) {
			scan.setMaxResultSize(pageSize);
		}
		// Top-level AND list: the plate, lane, device and page filters are all added here, so a
		// row must pass each one that is present.
		FilterList filterlist = new FilterList(FilterList.Operator.MUST_PASS_ALL);
		byte[] startKey = null;
		byte[] stopKey = null;
		String startTime = null;
		String endTime = null;
		String rowRegexString = null;
		// Default colour code used to build bucket keys when the query carries no colour.
		String plateColorCode = "2";
		FilterList list = new FilterList(FilterList.Operator.MUST_PASS_ONE);
		
		//车牌颜色参数
		if (queryString.containsKey(Const.SEARCH_PARAMS[5]))
		{
			String plateColorString = queryString
					.getFirst(Const.SEARCH_PARAMS[5]);
			if (StringUtils.isNotBlank(plateColorString)) {
				plateColorCode = plateColorString;
				String plateColor = prefix + plateColorCode;
				startKey = Bytes.toBytes(plateColor);
				// The stop row is the next colour bucket: prefix A with colour 2 scans from A2 up
				// to, but not including, A3. A non-numeric colour makes parseInt throw.
				stopKey = Bytes.toBytes(prefix
						+ (Integer.parseInt(plateColorString) + 1));
			}
		}

		if (queryString.containsKey(Const.SEARCH_PARAMS[2])) {
			startTime = queryString.getFirst(Const.SEARCH_PARAMS[2]);
			// Strips spaces, dashes and colons so that a yyyy-MM-dd HH:mm:ss value becomes the
			// 14-digit yyyyMMddHHmmss number parsed below.
			if (StringUtils.isNotBlank(startTime))
				startTime = startTime.replaceAll(" ", "").replaceAll("-", "")
						.replaceAll(":", "");
		}

		if (queryString.containsKey(Const.SEARCH_PARAMS[3])) {
			endTime = queryString.getFirst(Const.SEARCH_PARAMS[3]);
			if (StringUtils.isNotBlank(endTime))
				endTime = endTime.replaceAll(" ", "").replaceAll("-", "")
						.replaceAll(":", "");
		}

		if (queryString.containsKey(Const.SEARCH_PARAMS[0])) {
			String plateNumstring = queryString
					.getFirst(Const.SEARCH_PARAMS[0]).toUpperCase();
			if (StringUtils.isNotBlank(plateNumstring)
					&& !plateNumstring.startsWith("00")) {
				if (rowRegexString == null)// 只有一个条件
					rowRegexString = ".";
				// Pattern.quote keeps the plate's characters literal; the resulting regex is any
				// single character, then the plate, then anything.
				rowRegexString += Pattern.quote(plateNumstring);
				RowFilter plateFilter = new RowFilter(CompareFilter.CompareOp.EQUAL,
						new RegexStringComparator(rowRegexString + ".*"));
				filterlist.addFilter(plateFilter);
			}
			if(plateNumstring.startsWith("00"))
			{
				// Plates that begin with 00 ignore the plate text and match row keys of a fixed
				// shape: 39 non-space characters, eight zeros, then 14 digits.
				String rowEx="^\\S{39}?00000000\\d{14}";
				RegexStringComparator regexStringComparator=new RegexStringComparator(rowEx);
				RowFilter plateFilter = new RowFilter(CompareFilter.CompareOp.EQUAL, regexStringComparator);
				filterlist.addFilter(plateFilter);
			}
			
		}
		//过车记录查询lanecode 参数
		String regex="^(\\S{7}|\\S{8}|\\S{9})_\\d{18}_";
		FilterList lanecodeList = new FilterList(
				FilterList.Operator.MUST_PASS_ONE);
		if (queryString.containsKey(Const.SEARCH_PARAMS[6])) {
			String laneCodestring = queryString
					.getFirst(Const.SEARCH_PARAMS[6]);
			if (StringUtils.isNotBlank(laneCodestring)) {
				byte[] family = Bytes.toBytes(config.getString("db.hbase.cross.table.family"));
				// Matches the value of the date-key column, not the row key. The value must be 7
				// to 9 non-space characters, an underscore, 18 digits, an optional underscore,
				// then the literal lane code followed by an underscore.
				regex +="?"+Pattern.quote(laneCodestring)+"_.*";
				RegexStringComparator regexStringComparator=new RegexStringComparator(regex);
				SingleColumnValueFilter filter =new SingleColumnValueFilter(family, Publisher.COLUMN_DATE_KEY, CompareFilter.CompareOp.EQUAL, regexStringComparator);
				lanecodeList.addFilter(filter);
				filterlist.addFilter(lanecodeList);
			}
		}
	
		
		if (StringUtils.isNotBlank(endTime)) {// 时间倒序存储，结束时间对应起始行键
			// Subtracting from Long.MAX_VALUE turns a later time into a smaller number, so the
			// newest rows sort first.
			String stime = ""
					+ (Long.MAX_VALUE - Long.parseLong(endTime));
			// With a prefix, the reversed time is appended to the colour bucket, which replaces
			// the bucket-wide start row set above. Without a prefix, the bare reversed time is the
			// key.
			if (prefix != null) {
				String plateColor = prefix + plateColorCode;
				startKey = Bytes.add(Bytes.toBytes(plateColor),
						Bytes.toBytes(stime));
			} else
				startKey = Bytes.toBytes(stime);
		}
		if (StringUtils.isNotBlank(startTime)) {
			String etime = ""
					+ (Long.MAX_VALUE - Long.parseLong(startTime));
			if (prefix != null) {
				String plateColor = prefix + plateColorCode;
				stopKey = Bytes.add(Bytes.toBytes(plateColor),
						Bytes.toBytes(etime));
			} else
				stopKey = Bytes.toBytes(etime);
		}

		if (queryString.containsKey(Const.START_KEY)) {
			String startRow = queryString.getFirst(Const.START_KEY);
			// Resume keys of 50 characters or fewer are ignored, and the range computed above
			// stands.
			if (startRow.length() > 50) {
				String bucket = startRow.substring(0, 2);// 前缀 + 车牌颜色
				if ((prefix + plateColorCode).compareTo(bucket) < 0)// 起始行键之前的桶已查完
				{
					// Example: prefix A, colour 2 and a resume key starting A3 give A2 < A3. Start
					// and stop both become A3, so the scan range is empty.
					startKey = stopKey = Bytes.toBytes(bucket);
				} else if ((prefix + plateColorCode).equals(bucket))// 起始行键属于当前桶
				{
					// Continues from the resume key to the end of its colour bucket; for example,
					// a key starting A2 stops at A3.
					startKey = Bytes.toBytes(startRow);
					stopKey = Bytes.toBytes(startRow.substring(0, 1)
							+ (Integer.parseInt(startRow.substring(1, 2)) + 1));
				} else {
					String plateColorString = queryString
							.getFirst(Const.SEARCH_PARAMS[5]);
					// This bucket sorts after the resume key's bucket, so it is scanned from its
					// start when a colour was given.
					if (StringUtils.isNotBlank(plateColorString)) {
						startKey = Bytes.toBytes(prefix + plateColorCode);
					}
				}
			}
			// A time range is set only on resumed queries that have both bounds. Parse failures
			// are printed, and the scan then runs without a time range.
			if (startTime != null && endTime != null) {
				try {
					Date dt = DateUtil.parseDate(startTime, "yyyyMMddHHmmss");
					Date endDate = DateUtil.parseDate(endTime,
							"yyyyMMddHHmmss");
					scan.setTimeRange(dt.getTime(), endDate.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// handle devicecode
		if (queryString.containsKey(Const.SEARCH_PARAMS[1])) {
			String deviceCodestring = queryString
					.getFirst(Const.SEARCH_PARAMS[1]);
			if (StringUtils.isNotBlank(deviceCodestring)) {
				// Each comma-separated code becomes a row-key pattern of the literal code followed
				// by anything. The patterns are ORed in list, so matching any one code passes.
				String[] deviceCodes = deviceCodestring.split(",");
				for (String deviceCode : deviceCodes) {
					RegexStringComparator regexStringComparator = new RegexStringComparator(
							Pattern.quote(deviceCode) + ".*");
					RowFilter deviceFilter = new RowFilter(CompareFilter.CompareOp.EQUAL,
							regexStringComparator);
					list.addFilter(deviceFilter);
				}
				filterlist.addFilter(list);
			}
		}
		if (startKey != null)
			scan.setStartRow(startKey);
		if (stopKey != null)
			scan.setStopRow(stopKey);
		// A page size of 0, as the count methods pass, leaves out the PageFilter.
		if (pageSize > 0)
			filterlist.addFilter(new PageFilter(pageSize));
		scan.setFilter(filterlist);
		return scan;
	}

	@Override
	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	@Override
	public void setConfig(Config config) {
		this.config = config;
	}
}
