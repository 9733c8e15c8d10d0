/*
 * Turns query parameters into an HBase Scan over rows keyed by Long.MAX_VALUE minus a time number,
 * so a time window becomes a row-key range. parse strips the times down to digits and maps the end
 * and start times to the start and stop rows. A long paging key replaces both rows. It then adds a
 * plate regex, a first-cell-only filter and an optional page limit.
 */
package com.dalnofen.atms.cloud.db.parse;

import com.dalnofen.atms.cloud.db.entity.Const;
import com.dalnofen.atms.cloud.db.search.QueryString;
import com.dalnofen.atms.cloud.db.utils.Config;
import com.dalnofen.atms.cloud.db.utils.DateUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.filter.CompareFilter;
import org.apache.hadoop.hbase.filter.FilterList;
import org.apache.hadoop.hbase.filter.FirstKeyOnlyFilter;
import org.apache.hadoop.hbase.filter.PageFilter;
import org.apache.hadoop.hbase.filter.RegexStringComparator;
import org.apache.hadoop.hbase.filter.RowFilter;
import org.apache.hadoop.hbase.util.Bytes;

public class FloatCarQueryStringParserImpl implements QueryStringParser{
   
    String searchType;
    Config config;
   
    public FloatCarQueryStringParserImpl(){
    }

    /**
     * Same escaping as the other parsers: a backslash before each ASCII non-alphanumeric char
     * except '.'.
     */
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
    public Scan parse(QueryString queryString,String prefix, int pageSize){
        Scan scan = new Scan();
        // Block caching is off, so this scan does not fill the region servers' block cache.
        scan.setCaching(100);
        scan.setCacheBlocks(false);
        scan.setSmall(true);
        if(pageSize>0)
            scan.setMaxResultSize(pageSize);
        FilterList filterlist = new FilterList(FilterList.Operator.MUST_PASS_ALL);
        
        byte[] startKey = null;
        byte[] stopKey = null;
        
        String startTime = null;
        String endTime = null;
        
      //start time
        if(queryString.containsKey(Const.FLOATINGCAR_SEARCH_PARAMS[2])){
            startTime = queryString.getFirst(Const.FLOATINGCAR_SEARCH_PARAMS[2]);
            if(StringUtils.isNotBlank(startTime)){
                // Removing spaces, '-' and ':' turns "yyyy-MM-dd HH:mm:ss" input into a 14-digit
                // yyyyMMddHHmmss number for Long.parseLong below.
                startTime = startTime.replaceAll(" ", "").replaceAll("-", "").replaceAll(":", "");
            }
        }
      //end time
        if(queryString.containsKey(Const.FLOATINGCAR_SEARCH_PARAMS[3])){
            endTime = queryString.getFirst(Const.FLOATINGCAR_SEARCH_PARAMS[3]);
            if(StringUtils.isNotBlank(endTime)){
                endTime = endTime.replaceAll(" ", "").replaceAll("-", "").replaceAll(":", "");
            }
        }
        //start time and end time to startkey and stopkey
        if(StringUtils.isNotBlank(endTime)){
        	// Newer times give smaller keys, so the end time gives the start row; any 14-digit
        	// time leaves a 19-digit result, e.g. 9223372036854775807 - 99999999999999 =
        	// 9223272036854775808, so string order matches numeric order; a non-numeric value
        	// throws NumberFormatException to the caller.
        	String stime  =  (Long.MAX_VALUE - Long.parseLong(endTime))+"";  
        	startKey = Bytes.toBytes(stime); 
        }
        
        if(StringUtils.isNotBlank(startTime)){
        	// The start time gives the exclusive stop row, the largest reversed value in the
        	// window.
        	String etime  =  (Long.MAX_VALUE - Long.parseLong(startTime))+"";  
        	stopKey = Bytes.toBytes(etime);
        	
        }

        
        if(queryString.containsKey(Const.START_KEY)){
            //curren page start row
            String startRow = queryString.getFirst(Const.START_KEY);
            // A paging key over 50 chars replaces both rows; the stop row is its first char plus
            // its second digit plus one, e.g. "92..." stops at "93".
            if(startRow.length()>50){
                    startKey = Bytes.toBytes(startRow);
                  stopKey = Bytes.toBytes(startRow.substring(0,1)+(Integer.parseInt(startRow.substring(1,2))+1));
        }
            // The cell time range is set only when a paging key parameter is present and both
            // times were given; parse errors are printed and the scan goes on without it.
            if(startTime!=null && endTime!=null){
            	try {
            	Date dt = DateUtil.parseDate(startTime,"yyyyMMddHHmmss");
            	Date endDate = DateUtil.parseDate(endTime,"yyyyMMddHHmmss");
            	scan.setTimeRange(dt.getTime(), endDate.getTime());
            	} catch (ParseException e) {
      		      e.printStackTrace();
                } catch (IOException e) {
      		      e.printStackTrace();
                }
            }
        }
        if(queryString.containsKey(Const.FLOATINGCAR_SEARCH_PARAMS[0])){
            String plateNumstring = queryString.getFirst(Const.FLOATINGCAR_SEARCH_PARAMS[0]);
            // With no '^' anchor the comparator searches the whole row key, so the plate may match
            // anywhere in it, after the reversed time.
            RowFilter plateFilter = new RowFilter(CompareFilter.CompareOp.EQUAL, 
                    new RegexStringComparator(escapeRegex(plateNumstring)+".*"));
            filterlist.addFilter(plateFilter);
        }
        
        if(startKey!=null)
            scan.setStartRow(startKey);
        if(stopKey!=null)
            scan.setStopRow(stopKey);
        // Only the first cell of each row comes back, since no column filter here needs the rest.
        filterlist.addFilter(new FirstKeyOnlyFilter());
        if(pageSize>0)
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
