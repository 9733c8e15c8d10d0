/*
 * Turns query parameters into an HBase Scan over rows whose keys begin with a plate number, then a
 * device code, then further underscore-separated fields. parse narrows the key range from the
 * plate prefix through getNextPlates. It adds regex row filters for plate, device codes and lane
 * code, and column-value filters for plate color and type, all joined under MUST_PASS_ALL. It also
 * sets a cell time range when both times are given. setConfig must be called before parse, which
 * reads the column family name from the config.
 */
package com.dalnofen.atms.cloud.db.parse;

import com.dalnofen.atms.cloud.db.data.Publisher;
import com.dalnofen.atms.cloud.db.entity.Const;
import com.dalnofen.atms.cloud.db.search.QueryString;
import com.dalnofen.atms.cloud.db.utils.Config;
import com.dalnofen.atms.cloud.db.utils.DateUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.filter.CompareFilter;
import org.apache.hadoop.hbase.filter.FilterList;
import org.apache.hadoop.hbase.filter.FirstKeyOnlyFilter;
import org.apache.hadoop.hbase.filter.PageFilter;
import org.apache.hadoop.hbase.filter.RegexStringComparator;
import org.apache.hadoop.hbase.filter.RowFilter;
import org.apache.hadoop.hbase.filter.SingleColumnValueFilter;
import org.apache.hadoop.hbase.util.Bytes;

public class CrossQueryStringParserImpl implements QueryStringParser{
    
    String searchType;
    /**
     * Set by setConfig; parse reads the column family name from it, so parse fails with a
     * NullPointerException if this is still null.
     */
    Config config;

	public CrossQueryStringParserImpl() {
	}
	
	    /**
	     * Puts a backslash before each ASCII char that is neither a letter, a digit nor '.', so
	     * user text matches literally while '.' stays a one-char wildcard; non-ASCII chars pass
	     * unchanged, e.g. "A-1." gives "A\-1.".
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
	
	    /**
	     * Builds an exclusive stop row for a plate prefix: the last digit below 9 before the first
	     * '.' wildcard is incremented and everything after it dropped, e.g. "A12B39" gives "A124"
	     * and "A12.3." gives "A13"; a single char gives the next char.
	     */
	    public static String getNextPlates(String plate){
	        char[] temp = plate.toCharArray();
	        // l is the length of the fixed part before the first '.', or the whole length when
	        // there is none; "A." and "A" both give l = 1.
	        int l = plate.contains(".") ? plate.indexOf(".") : temp.length;
	        if(l == 1)
	            return (char) (temp[0] + 1) + "";
	        int prefix = 0;
	        String z = null;
	        // Walks right to left from index l-1 down to 1, skipping non-digits through the caught
	        // NumberFormatException and skipping 9s, so the first char is never incremented here.
	        for(int i = l-1; i>0; i--){
	            String  t = temp[i]+"";
	        try{
	            int n = Integer.parseInt(t);
	            if(n!=9){
	                z = (n+1)+"";
	                prefix = i;
	                break;  
	            }
	        }catch (NumberFormatException e) {
	        }
	    }
	    // With no usable digit, the second char is written as its char code in decimal,
	    // incremented and turned back into a char, e.g. "ABC" gives code 66, then 67, so "AC".
	    if(prefix == 0){
	            //没有可递增的数字时，递增第二位字符
	            String y = plate.substring(1,2);
	            char[] temps = y.toCharArray();
	            StringBuilder sb = new StringBuilder();
	            for (int i=0; i < temps.length; i++) {
	                int j = temps[i];
					sb.append(j);
	            }
	            String result = (char) (Integer.parseInt(sb.toString()) + 1) + "";
	            return plate.substring(0,1)+result;
	        }
	        // Keeps everything before the incremented digit, e.g. "A1.." has l = 2 and digit '1'
	        // at index 1, so the result is "A2".
	        return plate.substring(0,prefix)+z;
	 }
	    
	 @Override
	 public Scan parse(QueryString queryString, String prefix, int pageSize) {
		 
		 Scan scan = new Scan();
	     scan.setCaching(1000);
	     scan.setSmall(true);
	     if(pageSize>0)
	         scan.setMaxResultSize(pageSize);
	     // Every filter added below must pass for a row to be returned.
	     FilterList filterlist = new FilterList(FilterList.Operator.MUST_PASS_ALL);
	     
	     byte[] startKey = null;
	     byte[] stopKey = null;
	     
	     String startTime = null;
		 String endTime = null;
	     
	     String plateColorString = null;
	     String plateTypestring = null;
	     
	     byte[] f = Bytes.toBytes(config.getString("db.hbase.cross.table.family"));
	     
	     /** plate number filter begin    **/
	     if(queryString.containsKey(Const.SEARCH_PARAMS[0])){
	            String plateNumstring = queryString.getFirst(Const.SEARCH_PARAMS[0]);
	            // The uppercased plate is the start row, so the scan begins at the first key with
	            // that prefix.
	            startKey = Bytes.toBytes(plateNumstring.toUpperCase());
	            //通配符不在前两位或不含通配符时才设置结束key
	            if(plateNumstring.indexOf(".")>1 || !plateNumstring.contains(".")){           
	                // A stop row is set only for a plate without '.', or one whose first '.' is
	                // past index 1 and that ends with '.'; "A12" stops at "A13", while "A.3" or
	                // "AB.3" get no stop row and rely on the regex filter alone.
	                if(plateNumstring.endsWith(".") || !plateNumstring.contains(".") ){
	                    stopKey = Bytes.toBytes(getNextPlates(plateNumstring).toUpperCase());
	                }
	            }	      
	         // Anchored at the row start; after escaping, each '.' still matches any single char,
	         // so "A1.3" accepts rows beginning "A1X3".
	         RowFilter plateFilter = new RowFilter(CompareFilter.CompareOp.EQUAL, 
	                new RegexStringComparator("^"+escapeRegex(plateNumstring.toUpperCase())+".*"));
	            filterlist.addFilter(plateFilter);
	        }
	     /** plate number filter end     **/
	     
	     /** plate color type filter   **/
	     if(queryString.containsKey(Const.SEARCH_PARAMS[5])){
	            plateColorString = queryString.getFirst(Const.SEARCH_PARAMS[5]);
	            // A blank color adds no filter, but the non-null string still keeps
	            // FirstKeyOnlyFilter off below; that filter would hide the color column from the
	            // value filter.
	            if(StringUtils.isNotBlank(plateColorString)){
	            	SingleColumnValueFilter filter = new SingleColumnValueFilter(
	                      f,
	                      Publisher.COLUMN_PLATE_COLOR,
	                      CompareFilter.CompareOp.EQUAL,
	                      Bytes.toBytes(plateColorString));
	            	filterlist.addFilter(filter);
	            }
	     }
	     
	     if(queryString.containsKey(Const.SEARCH_PARAMS[4])){
	            plateTypestring = queryString.getFirst(Const.SEARCH_PARAMS[4]);
	            // Same rule as for color: a blank type adds no filter but still counts as given
	            // when FirstKeyOnlyFilter is decided.
	            if(StringUtils.isNotBlank(plateTypestring)){
	            	SingleColumnValueFilter filter = new SingleColumnValueFilter(
	                      f,
	                      Publisher.COLUMN_PLATE_TYPE,
	                      CompareFilter.CompareOp.EQUAL,
	                      Bytes.toBytes(plateTypestring));
	            	filterlist.addFilter(filter);
	            }
	     }
	     
	    
	     if(queryString.containsKey(Const.SEARCH_PARAMS[2]) ){
	          startTime = queryString.getFirst(Const.SEARCH_PARAMS[2]);
	       }
	      
	      if(queryString.containsKey(Const.SEARCH_PARAMS[3])){
	            endTime= queryString.getFirst(Const.SEARCH_PARAMS[3]);
	       }
	      
	      // The range applies to cell timestamps and is set only when both ends are present; a
	      // value not matching "yyyy-MM-dd HH:mm:ss" is printed and the scan runs with no time
	      // limit.
	      if(startTime!=null && endTime!=null){
	          try {
	              scan.setTimeRange(DateUtil.formatStringTimeToLong(startTime, "yyyy-MM-dd HH:mm:ss"),
	                      DateUtil.formatStringTimeToLong(endTime, "yyyy-MM-dd HH:mm:ss"));
	          } catch (Exception e) {
	              e.printStackTrace();
	          }
	      }
	  
	     /** curren page start row */
	     if(queryString.containsKey(Const.START_KEY)){
	            String startRow = queryString.getFirst(Const.START_KEY);
	            // Only a paging key longer than 50 chars replaces the plate start row; the stop
	            // row derived from the plate stays.
	            if(startRow.length()>50)
	                startKey = Bytes.toBytes(startRow);
	        }
	     /** curren page start row */
	     
	     //add device filter begin
	     FilterList list = new FilterList(FilterList.Operator.MUST_PASS_ONE);
	        if(queryString.containsKey(Const.SEARCH_PARAMS[1])){
	            
	            String deviceCodestring = queryString.getFirst(Const.SEARCH_PARAMS[1]);            
	            if(StringUtils.isNotBlank(deviceCodestring)){
	                // Comma-separated device codes are combined with MUST_PASS_ONE, so the device
	                // field, the second in the row key after the plate, may start with any of them.
	                String[] deviceCodes =deviceCodestring.split(",");
	                for(String string : deviceCodes){
	                    RegexStringComparator regexStringComparator = new RegexStringComparator("^[^_]*_"+escapeRegex(string)+".*");
	                    RowFilter deviceFilter = new RowFilter(CompareFilter.CompareOp.EQUAL, regexStringComparator);
	                    list.addFilter(deviceFilter);
	                }
	                filterlist.addFilter(list);
	            }
	        }
	        //add device filter end
	     
	     //add laneCode filter begin
	        String regex = "^(\\S{7}|\\S{8}|\\S{9})_\\d{18}_";
	        // A one-member MUST_PASS_ONE list passes exactly the rows its single filter passes.
	        FilterList lanecodeList = new FilterList(FilterList.Operator.MUST_PASS_ONE);
	        if(queryString.containsKey(Const.SEARCH_PARAMS[6])){
	            String laneCodestring = queryString.getFirst(Const.SEARCH_PARAMS[6]);            
	            if(StringUtils.isNotBlank(laneCodestring)){
	                String pattern = regex+"?"+escapeRegex(laneCodestring)+"_.*";
	                RegexStringComparator regexStringComparator = new RegexStringComparator(pattern);
	                    RowFilter deviceFilter = new RowFilter(CompareFilter.CompareOp.EQUAL, regexStringComparator);
	                    lanecodeList.addFilter(deviceFilter);
	                    filterlist.addFilter(lanecodeList);
	            }
	        }
	        //add laneCode filter end
	     
	     if(startKey!=null)
	            scan.setStartRow(startKey);
	     if(stopKey!=null)
	            scan.setStopRow(stopKey);
	     
	     //没有车牌颜色和车牌类型条件时只获取每行的首个key
	     if(plateColorString==null&&plateTypestring==null)
	         filterlist.addFilter(new FirstKeyOnlyFilter()); 
	     
	     // PageFilter counts rows on each region server separately, so the whole scan may still
	     // return more than pageSize rows.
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
