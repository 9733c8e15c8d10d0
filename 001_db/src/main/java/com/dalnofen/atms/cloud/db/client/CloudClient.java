/*
 * Turns vehicle pass records into RecordCross entities and hands them to publishers that CloudDB
 * supplies by table type, with "cross" as the default. Input arrives as XML (parsed by a shared
 * XStream into a CloudVehicle), as CloudVehicle objects, or as prebuilt records. Each path goes
 * through convert(CloudVehicle) and then one of the put overloads. Reads and deletes come from
 * Search, and two methods report whether the HBase master and the configured cross tables are
 * reachable.
 */
package com.dalnofen.atms.cloud.db.client;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.dalnofen.atms.cloud.db.core.CloudDB;
import com.dalnofen.atms.cloud.db.entity.CloudVehicle;
import com.dalnofen.atms.cloud.db.entity.Image;
import com.dalnofen.atms.cloud.db.entity.RecordCross;
import com.dalnofen.atms.cloud.db.entity.RecordEntity;
import com.dalnofen.atms.cloud.db.utils.DateUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.hbase.MasterNotRunningException;
import org.apache.hadoop.hbase.ZooKeeperConnectionException;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.util.Bytes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudClient extends Search {
	private final static Logger logger = LoggerFactory.getLogger(CloudClient.class);
	/**
	 * Built in the constructor and used by every put and status check; Search keeps its own
	 * CloudDB reference, built separately.
	 */
	private CloudDB cloudb = null;
	static XStream xstream = new XStream(new DomDriver());
	static {
		xstream.ignoreUnknownElements();
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypes(new Class[]{String.class, Date.class, CloudVehicle.class, Image.class});
		xstream.allowTypesByWildcard(new String[]{"com.dalnofen.atms.cloud.db.entity.**"});
		xstream.alias("Vehicle", CloudVehicle.class);
		xstream.aliasType("Image", Image.class);
	}
	public CloudClient(){
		cloudb = CloudDB.build();
	}

	//分析Vehicle生成RecordCross
	public RecordCross convert(CloudVehicle ve){
		RecordCross record = new RecordCross();
		String plate = ve.getCarPlate();
		String deviceCode = ve.getDevID();//设备编号
		String direct = ve.getDirection();//行驶方向
		String lanCode= ve.getLaneID();//行道
		String date = ve.getPassTime();//行驶日期
		
		String plateColor = ve.getPlateColor();
		String plateType = ve.getPlateType();
		String speed = ve.getVehicleSpeed();
		
		String brand = ve.getVehicleBrand();
		String carColor = ve.getVehicleColor();
		String carType =  ve.getVehicleType();
		
		if(StringUtils.isBlank(plate))
		{
			logger.error("号牌不能为空");
			return null;
		}
		if(StringUtils.isBlank(deviceCode))
		{
			logger.error("设备编码不能为空");
			return null;
		}
		if(StringUtils.isBlank(direct))
		{
			logger.error("方向不能为空");
			return null;
		}
		if(StringUtils.isBlank(date))
		{
			logger.error("日期不能为空");
			return null;
		}
		
		record.setBrandCode(brand);
		record.setColorCode(carColor);
		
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
		// Insert time is the moment of conversion, not the pass time.
		record.setInsertTime(new Date());
		if(ve.getImages()!=null)
		{
			// i counts every image, blank or not, so positions are fixed: images 0 to 3 go to G1
			// to G4 and image 4 goes to V5. For example, a blank URL at position 1 leaves G2 unset
			// while the next URL still lands in G3; images past the fifth are ignored.
			int i = 0;
			for(Image image : ve.getImages())
			{
				String url = image.getImageURL();
				if(StringUtils.isNotBlank(url))
				{
					if(i == 0)
					{
						record.setG1(url);
					}
					if(i == 1)
					{
						record.setG2(url);
					}
					if(i == 2)
					{
						record.setG3(url);
					}
					if(i == 3)
					{
						record.setG4(url);
					}
					if(i == 4)
					{
						record.setV5(url);
					}
				}
				i++;
			}
		}
		return record;
	}
	/**
	 * If conversion rejects the vehicle, the record is null and the call ends as false in
	 * put(RecordCross).
	 */
	public boolean put(String xml) throws Exception{
		CloudVehicle  ve = convert(xml);
		logger.debug("即将写入数据:"+ve.toString());
		return put(ve);
	}
	public CloudVehicle convert(String xml) throws Exception{
		return (CloudVehicle) xstream.fromXML(xml);
	}
	/**
	 * Vehicles that fail validation are dropped without notice; if none survive, the empty list
	 * makes put return false without reaching the publisher.
	 */
	public boolean putV(List<CloudVehicle> ves) throws Exception{
		List<RecordEntity> lst = new ArrayList<RecordEntity>();
		for(CloudVehicle  ve :ves){
			RecordCross record = convert(ve);
			if(record!=null)
			{
				lst.add(record);
			}
		}
		return put(lst);
	}
	public boolean put(CloudVehicle ve) throws Exception{
		RecordCross record = convert(ve);
		logger.debug("写入数据:"+record);
		return put(record);
	}
	public boolean put(RecordCross record) throws Exception{
		// A null record, as produced for a rejected vehicle, returns false instead of reaching the
		// publisher.
		if(record == null) return false;
		return this.cloudb.getPublisher("cross").put(record);
	}
	public boolean put(List<? extends RecordEntity> records) throws Exception{
		if(records == null) return false;
		if(records.isEmpty()) return false;
		return this.cloudb.getPublisher("cross").put(records);
	}
	/**
	 * 写入数据
	 * @param record
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public boolean put(RecordEntity record,String type) throws Exception{
		if(record == null) return false;
		return this.cloudb.getPublisher(type).put(record);
	}
	/**
	 * 写入数据
	 * @param records
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public boolean put(List<? extends RecordEntity> records,String type) throws Exception{
		if(records == null) return false;
		if(records.isEmpty()) return false;
		return this.cloudb.getPublisher(type).put(records);
	}
	
	/**
	 * True only when the HBase master answers; connection problems surface as the declared
	 * exceptions.
	 */
	public boolean isConnect() throws MasterNotRunningException, ZooKeeperConnectionException{
		HConnection conn = this.cloudb.getConnection();
		return conn.isMasterRunning();
	}
	/**
	 * Both table names are read from config on each call, and the result is true only when the
	 * cross table and the cross date table are both available.
	 */
	public boolean isTableAvailable() throws IOException{
		HConnection conn = this.cloudb.getConnection();
	    boolean crossTable = conn.isTableAvailable(Bytes.toBytes(this.cloudb.getConfig().getString("db.hbase.cross.table")));
		boolean dateTable = conn.isTableAvailable(Bytes.toBytes(this.cloudb.getConfig().getString("db.hbase.cross.date.table")));
		if(crossTable && dateTable) return true;
		return false;
	}
}
