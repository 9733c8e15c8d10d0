/*
 * Turns query parameters into an HBase Scan over rows keyed as car type, reversed time and plate,
 * joined by underscores. parse takes the car type from its parameter or from the prefix argument
 * and builds the start and stop rows from the time window and the plate. It adds a plate regex and
 * an optional department-column filter under MUST_PASS_ALL. setConfig must come before parse,
 * which reads the column family from the config.
 */
package com.dalnofen.atms.cloud.db.parse;

import com.dalnofen.atms.cloud.db.data.Publisher;
import com.dalnofen.atms.cloud.db.entity.Const;
import com.dalnofen.atms.cloud.db.search.QueryString;
import com.dalnofen.atms.cloud.db.utils.Config;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.filter.CompareFilter;
import org.apache.hadoop.hbase.filter.FilterList;
import org.apache.hadoop.hbase.filter.FirstKeyOnlyFilter;
import org.apache.hadoop.hbase.filter.PageFilter;
import org.apache.hadoop.hbase.filter.RegexStringComparator;
import org.apache.hadoop.hbase.filter.RowFilter;
import org.apache.hadoop.hbase.filter.SingleColumnValueExcludeFilter;
import org.apache.hadoop.hbase.util.Bytes;

public class GpsQueryStringParserImpl implements QueryStringParser{
    
    String searchType;
    Config config;
    private Log logger = LogFactory.getLog(GpsQueryStringParserImpl.class);
    
    public GpsQueryStringParserImpl(){
    }

    private static String escapeRegex(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c < 128 && c != '.' && !Character.isLetterOrDigit(c))
                sb.append('\\');
            sb.append(c);
        }
        return sb.toString();
    }
    
    @Override
    public Scan parse(QueryString queryString, String prefix, int pageSize) {
        
        Scan scan = new Scan();
        scan.setCaching(100);
        scan.setCacheBlocks(false);
        scan.setSmall(true);
        if(pageSize>0)
            scan.setMaxResultSize(pageSize);
        
        FilterList filterlist = new FilterList(FilterList.Operator.MUST_PASS_ALL);
        
        byte[]f = Bytes.toBytes(config.getString("db.hbase.gps.table.family"));
        
        String startKey = null;
        String stopKey = null;
        
        String startTime = null;
        String endTime = null;
        
        String plateNumstring = null;
        
      //car type
        String carType = "001";
        // With the parameter absent, a non-blank prefix is used instead; with the parameter
        // present but blank, carType stays "001" and prefix is ignored.
        if(queryString.containsKey(Const.GPS_SEARCH_PARAMS[0])){
            String cartype = queryString.getFirst(Const.GPS_SEARCH_PARAMS[0]);    
            if(StringUtils.isNotBlank(cartype)){
            	 carType = cartype;
                
            }
        }else if(StringUtils.isNotBlank(prefix)){
        	carType = prefix;
        }
        // Start and stop rows are built from the same carType_reversedTime_plate layout; times are
        // stored as Long.MAX_VALUE minus the time, so the end time sets the start row and the
        // start time the stop row. A missing time leaves its side open, at 0 or Long.MAX_VALUE.
        startKey = carType+"_0";
        stopKey  = carType+"_"+Long.MAX_VALUE;
        
      //start time
        if(queryString.containsKey(Const.GPS_SEARCH_PARAMS[3])){
            startTime = queryString.getFirst(Const.GPS_SEARCH_PARAMS[3]);
            if(StringUtils.isNotBlank(startTime)){
            	startTime = startTime.replaceAll(" ", "").replaceAll("-", "").replaceAll(":", "");
                // The time is reduced to digits as in the other parsers, and the start time
                // becomes the exclusive stop row, e.g. carType "001" gives "001_" followed by a
                // 19-digit reversed value.
                String etime  =  (Long.MAX_VALUE - Long.parseLong(startTime))+"";  
                stopKey = carType+"_"+etime;
            }
        }
      //end time
        if(queryString.containsKey(Const.GPS_SEARCH_PARAMS[4])){
            endTime = queryString.getFirst(Const.GPS_SEARCH_PARAMS[4]);
            if(StringUtils.isNotBlank(endTime)){
            	endTime = endTime.replaceAll(" ", "").replaceAll("-", "").replaceAll(":", "");
                // The end time gives the start row, the smallest reversed value in the window.
                String stime  =  (Long.MAX_VALUE - Long.parseLong(endTime))+"";  
                startKey = carType+"_"+stime; 
            }
        }
        //plateNumber
        if(queryString.containsKey(Const.GPS_SEARCH_PARAMS[1])){
            plateNumstring = queryString.getFirst(Const.GPS_SEARCH_PARAMS[1]);
            // The plate follows the time in both rows; the row filter below does the matching.
            startKey += "_"+plateNumstring;
            stopKey += "_"+plateNumstring;
            // With no '^' the plate may match anywhere in the row key, including its slot after
            // the time.
            RowFilter plateFilter = new RowFilter(CompareFilter.CompareOp.EQUAL, 
                    new RegexStringComparator(escapeRegex(plateNumstring)+".*"));
            filterlist.addFilter(plateFilter);
        }       
        if(queryString.containsKey(Const.GPS_SEARCH_PARAMS[5])){
            String orgId = queryString.getFirst(Const.GPS_SEARCH_PARAMS[5]);
            if(StringUtils.isNotBlank(orgId)){
                // Passes rows whose department column equals orgId and drops that column from the
                // returned cells; when orgId is given, FirstKeyOnlyFilter is skipped below so that
                // column can be seen.
                SingleColumnValueExcludeFilter filter2= new SingleColumnValueExcludeFilter(
                        f,
                        Publisher.COLUMN_DEPART_KEY,
                        CompareFilter.CompareOp.EQUAL,
                        Bytes.toBytes(orgId));
                filterlist.addFilter(filter2);
            }
        }
          
        if(queryString.containsKey(Const.START_KEY)){
            //curren page start row
            String startRow = queryString.getFirst(Const.START_KEY);
            if(startRow.length()>50){
                    // A paging key over 50 chars replaces only the start row; the stop row built
                    // from time and plate stays.
                    startKey = startRow;
            }
        }
       
        
        if(startKey!=null)
            scan.setStartRow(Bytes.toBytes(startKey));
        if(stopKey!=null)
            scan.setStopRow(Bytes.toBytes(stopKey));
        //没有部门条件时只获取每行的首个key
        if(StringUtils.isBlank(queryString.getFirst(Const.GPS_SEARCH_PARAMS[5])))
            filterlist.addFilter(new FirstKeyOnlyFilter());
        // PageFilter counts rows per region server, so the scan as a whole may return more than
        // pageSize rows.
        if(pageSize>0)
            filterlist.addFilter(new PageFilter(pageSize));
        
        
        try {
            // Logged before setFilter, so the JSON shows the rows and settings but not the filter
            // list.
            logger.info(scan.toJSON());
        } catch (IOException e1) {
            e1.printStackTrace();
        }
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
