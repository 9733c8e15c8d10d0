/*
 * Turns vehicle pass data into RecordCross records and hands them to the CloudDB publisher
 * registered under the type "cross". Data comes in two ways. CloudVehicle objects are mapped by
 * convert(CloudVehicle). XML is parsed by the shared XStream into a Root, and transfer maps that
 * Root to a RecordCross. Each single-record write ends in put(RecordCross), which checks plate,
 * device, direction and date before publishing; put(List) does no field checks, while putV drops
 * vehicles that convert rejects. All instances share the CloudDB singleton, whose HBase connection
 * isConnect and isTableAvailable probe.
 */
package com.dalnofen.atms.cloud.db.client;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.dalnofen.atms.cloud.db.core.CloudDB;
import com.dalnofen.atms.cloud.db.entity.CloudVehicle;
import com.dalnofen.atms.cloud.db.entity.HeadInfo;
import com.dalnofen.atms.cloud.db.entity.Image;
import com.dalnofen.atms.cloud.db.entity.Record;
import com.dalnofen.atms.cloud.db.entity.RecordCross;
import com.dalnofen.atms.cloud.db.entity.RecordEntity;
import com.dalnofen.atms.cloud.db.entity.Root;
import com.dalnofen.atms.cloud.db.utils.DateUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.hbase.MasterNotRunningException;
import org.apache.hadoop.hbase.ZooKeeperConnectionException;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.util.Bytes;

public class XXCloudClient extends Search{

	private static final Log logger = LogFactory.getLog(XXCloudClient.class);
	
	private CloudDB cloudb = null;
	
	/**
	 * Shared by all instances and configured once, when the class loads, by the static block
	 * below.
	 */
	static XStream xstream = new XStream(new DomDriver());
	static{
		xstream.ignoreUnknownElements();
		// NONE clears every permission first, so parsing may create only null, primitives, the
		// four listed classes and the entity package; any other type makes fromXML fail.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[]{String.class, Root.class, HeadInfo.class, Record.class});
		xstream.allowTypesByWildcard(new String[]{"com.dalnofen.atms.cloud.db.entity.**"});
		//设置别名的方式
		xstream.alias("rootInfo", Root.class);
		// With these aliases, XML whose root element is rootInfo parses into a Root, with headInfo
		// and listInfo as its parts.
		xstream.alias("headInfo", HeadInfo.class);
		xstream.alias("listInfo", Record.class);
	}
	/**
	 * The first build() call loads config, opens the HBase connection and loads plugins, and
	 * throws RuntimeException if config or plugins fail.
	 */
	public XXCloudClient(){
		this.cloudb = CloudDB.build();
	}
	
	public RecordCross convert(CloudVehicle ve){
		RecordCross record = new RecordCross();
		String plate = ve.getCarPlate();		//号牌
		String deviceCode = ve.getDevID();		//设备ID
		String direct = ve.getDirection();		//方向
		String lanCode = ve.getLaneID();		//车道ID
		String date = ve.getPassTime();		//通过时间
		
		String plateColor = ve.getPlateColor();	//号牌颜色
		String plateType = ve.getPlateType();		//号牌类型
		String speed = ve.getVehicleSpeed();		//车速
		
		String brand = ve.getVehicleBrand();		//车标
		String carColor = ve.getVehicleColor();		//车辆颜色
		String carType = ve.getVehicleType();		//车型

		// Blank plate, device, direction or pass time returns null rather than throwing; the other
		// fields may stay null.
		if(StringUtils.isBlank(plate)){
			logger.error("号牌不能为空");
			return null;
		}
		if(StringUtils.isBlank(deviceCode)){
			logger.error("设备编码不能为空");
			return null;
		}
		if(StringUtils.isBlank(direct)){
			logger.error("方向不能为空");
			return null;
		}		
		if(StringUtils.isBlank(date)){
			logger.error("日期不能为空");
			return null;
		}
		
		record.setBrandCode(brand);
		record.setColorCode(carColor);

		// A pass time not in yyyyMMddHHmmss form only prints the stack trace, so datetime stays
		// unset while datetimeStr still gets the raw text.
		try {
			record.setDatetime(DateUtil.parseDate(date,"yyyyMMddHHmmss"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		record.setDatetimeStr(date);
		record.setDeviceCode(deviceCode);
		record.setDirectionCode(direct);
		record.setLaneCode(lanCode);
		record.setPlateNum(plate);
		record.setPlateColorCode(plateColor);
		record.setPlateTypeCode(plateType);
		record.setPlateFlag(ve.getPlateFlag());
		record.setSpeed(speed);
		record.setClassCode(carType);
		record.setInsertTime(new Date());
		
		//  检查图片
		if(null!=ve.getImages()){
			// i counts every image, blank URLs included, so positions are kept: for [blank, "a",
			// "b"], G1 stays unset, G2 is "a" and G3 is "b". Position 4 fills V5, and later images
			// are ignored.
			int i=0;
			for (Image image : ve.getImages()) {
				String url= image.getImageURL();
				if(StringUtils.isNotBlank(url)){
					if(i==0){
						record.setG1(url);
					}
					if(i==1){
						record.setG2(url);
					}
					if(i==2){
						record.setG3(url);
					}
					if(i==3){
						record.setG4(url);
					}
					if(i==4){
						record.setV5(url);
					}
				}
				i++;
			}	
			return record;
		}else{
			return record;
		}
	}
	
	/**
	 * 插入XML数据
	 * @param xml
	 * @return
	 * @throws Exception 
	 */
	public boolean put(String xml) throws Exception{
		// Goes through put(Root), transfer and put(RecordCross); transfer throws
		// IllegalArgumentException or ParseException on bad fields.
		Root ve = convert(xml);
		logger.debug("即将写入数据:"+ve.toString());
		return put(ve);
	}
	
	/**
	 * 插入架构转换后的XML数据
	 * @param ve
	 * @return
	 * @throws Exception 
	 */
	public boolean put(Root ve) throws Exception{
		return put(transfer(ve));
	}
	
	/**
	 * 转换查询的XML数据
	 * @param xml
	 * @return
	 * @throws Exception
	 */
	public Root convert(String xml) throws Exception{
		// The cast throws ClassCastException when the XML root maps to another allowed type, such
		// as headInfo.
		return (Root)xstream.fromXML(xml);
	}
	
	/**
	 * 转换XML数据
	 * @param xml
	 * @return
	 * @throws Exception
	 */
	public RecordCross convertXML(String xml) throws Exception{
		logger.info("转换数据:"+xml);
		// Maps and checks the required fields but publishes nothing.
		Root ve = (Root)xstream.fromXML(xml);
		return transfer(ve);
	}
	
	/**
	 * 插入CloudVehicle数据
	 * @param ves
	 * @return
	 * @throws Exception
	 */
	public boolean putV(List<CloudVehicle> ves) throws Exception{
		// Rejected vehicles are dropped silently; if all are dropped, put(List) gets an empty list
		// and returns false.
		List<RecordEntity> lst = new ArrayList<RecordEntity>();
		for (CloudVehicle ve : ves) {
			RecordCross record = convert(ve);
			if(record!=null){
				lst.add(record);
			}
		}
		return put(lst);
	}
	
	/**
	 * 插入CloudVehicle数据
	 * @param ve
	 * @return
	 * @throws Exception
	 */
	public boolean put(CloudVehicle ve) throws Exception{
		// A record that convert rejected arrives as null, and put(RecordCross) then returns false.
		RecordCross record = convert(ve);
		logger.debug("写入数据:"+record);
		return put(record);
	}

	/**
	 * 插入单条车辆数据
	 * @param record
	 * @return
	 */
	public boolean put(RecordCross record) throws Exception{
		// Null gives false, but a blank required field throws IllegalArgumentException, unlike
		// convert(CloudVehicle), which returns null for the same cases.
		if(null==record){
			return false;
		}
		if(StringUtils.isBlank(record.getPlateNum())){
			logger.error("号牌不能为空");
			throw new IllegalArgumentException("号牌不能为空");
		}
		if(StringUtils.isBlank(record.getDeviceCode())){
			logger.error("设备编码不能为空");
			throw new IllegalArgumentException("设备编码不能为空");
		}
		if(StringUtils.isBlank(record.getDirectionCode())){
			logger.error("方向不能为空");
			throw new IllegalArgumentException("方向不能为空");
		}		
		if(StringUtils.isBlank(record.getDatetimeStr())){
			logger.error("日期不能为空");
			throw new IllegalArgumentException("日期不能为空");
		}		
		// Needs a loaded Publisher whose getType() is "cross"; otherwise getPublisher returns
		// null.
		return this.cloudb.getPublisher("cross").put(record);
	}
	
	/**
	 * 插入车辆数据列表
	 * @param records
	 * @return
	 * @throws Exception
	 */
	public boolean put(List<RecordEntity> records) throws Exception{
		// Null and empty lists both log and return false.
		if(null==records){
			logger.error("records is null.");
			return false;
		}
		if(records.isEmpty()){
			logger.error("records is empty");
			return false;
		}
		return this.cloudb.getPublisher("cross").put(records);
	}
	
	/**
	 * 检查云数据库的连接状态
	 * @return
	 * @throws MasterNotRunningException
	 * @throws ZooKeeperConnectionException
	 */
    public boolean isConnect() throws MasterNotRunningException, ZooKeeperConnectionException{
    	// Null when CloudDB's constructor could not create the connection.
    	HConnection conn = this.cloudb.getConnection();
    	return conn.isMasterRunning();
    }
    
    /**
     * 检查云数据库表的可用性
     * @return
     * @throws IOException
     */
    public boolean isTableAvailable() throws IOException{
    	HConnection conn = this.cloudb.getConnection();
    	// Both tables named in the configuration must be available; either one missing gives
    	// false.
    	boolean crossTable = conn.isTableAvailable(Bytes.toBytes(this.cloudb.getConfig().getString("db.hbase.cross.table")));
    	boolean dateTable = conn.isTableAvailable(Bytes.toBytes(this.cloudb.getConfig().getString("db.hbase.cross.date.table")));
    	if(crossTable && dateTable)
    		return true;
    	return false;
    }
    
    /**
     * 转换格式
     * @param ve
     * @throws ParseException 
     */
    private RecordCross transfer(Root ve) throws ParseException {
		RecordCross record = new RecordCross(); 
		Record rec = ve.getListInfo();
		logger.debug("rec:"+rec);

		String plateNum = rec.getFplateNum();		//号牌
		String platecolor = rec.getFplateColor(); 	//号牌颜色
		String plateType = rec.getFplateType();		//号牌类型
		// Front plate fields win; when the front number is blank, number, colour and type all come
		// from the back plate, so the three match.
		if(StringUtils.isBlank(plateNum)){
			plateNum = rec.getBplateNum();			//号牌
			platecolor = rec.getBplateColor(); 		//号牌颜色
			plateType = rec.getBplateType();		//号牌类型
		}
		
		record.setPlateNum(plateNum);	
		
		record.setBrandCode(rec.getCarBrand());	//车标
		record.setClassCode(rec.getCarType());	//车型
		record.setColorCode(rec.getCarColor());	//车辆颜色

		// Unlike the CloudVehicle path, a ParseException here reaches the caller.
		record.setDatetime(DateUtil.parseDate(rec.getPlateTime(),"yyyy-MM-dd HH:mm:ss"));	//时间
		record.setDatetimeStr(rec.getPlateTime());
		
		// The device code comes from the head info, not the list record.
		record.setDeviceCode(ve.getHeadInfo().getDevCode());//源编码
		record.setDirectionCode(rec.getDcode());	//方向
		record.setLaneCode(rec.getLcode());			//车道

		record.setPlateColorCode(platecolor);				
		record.setPlateFlag(rec.getPlateFlag());	//号牌标识
		record.setInsertTime(new Date());	//插入时间
		record.setPlateTypeCode(plateType);
		record.setSpeed(rec.getCarSpeed());	//车速

		// This source has four image paths, so V5 is not set here.
		record.setG1(rec.getImg1_path());	//图片1
		record.setG2(rec.getImg2_path());	//图片2
		record.setG3(rec.getImg3_path());	//图片3
		record.setG4(rec.getImg4_path());	//图片4
		record.setRoadcode(rec.getRoadcode()); //道路编码
		
		// put(RecordCross) repeats these checks; they are here so convertXML, which does not call
		// put, still validates.
		if(StringUtils.isBlank(record.getPlateNum())){
			logger.error("号牌不能为空");
			throw new IllegalArgumentException("号牌不能为空");
		}
		if(StringUtils.isBlank(record.getDeviceCode())){
			logger.error("设备编码不能为空");
			throw new IllegalArgumentException("设备编码不能为空");
		}
		if(StringUtils.isBlank(record.getDirectionCode())){
			logger.error("方向不能为空");
			throw new IllegalArgumentException("方向不能为空");
		}		
		if(StringUtils.isBlank(record.getDatetimeStr())){
			logger.error("日期不能为空");
			throw new IllegalArgumentException("日期不能为空");
		}			
		return record;
	}
}
