/*
 * Holds the process-wide state of the cloud database: configuration, the HBase connection, and the
 * publish and search plugins. build() creates the single instance lazily. Its constructor loads
 * config, builds the ZooKeeper quorum string and opens the connection, and only then initializes
 * plugins, so each plugin's initialize receives an instance with config and connection already
 * set. Publishers are kept in a map by type for getPublisher, search plugins by search type, and
 * an optional realtime publisher is held apart from the map.
 */
package com.dalnofen.atms.cloud.db.core;

import com.dalnofen.atms.cloud.db.data.Publisher;
import com.dalnofen.atms.cloud.db.search.SearchAnalyser;
import com.dalnofen.atms.cloud.db.search.SearchPlugin;
import com.dalnofen.atms.cloud.db.utils.Config;
import com.dalnofen.atms.cloud.db.utils.PluginLoader;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.client.HConnectionManager;
import org.apache.hadoop.hbase.util.Bytes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 初始化配置、插件、连接；提供配置接口、插件接口<br>
 * 全局唯一对象，通过build()方法获得
 *
 */
public final class CloudDB{

    private static final Logger logger = LoggerFactory.getLogger(CloudDB.class);
  
	/**
	 * Column family name as bytes, read from db.hbase.cross.table.family by the constructor; null
	 * until build() first succeeds.
	 */
	static	byte[] FAMILY = null;
    
    Config config = null;
    
    static CloudDB cloudb = null;
    
    /**
     * HBase连接
     */
    private HConnection connection = null;

    /**
     * 连接查询插件
     */
    private ConcurrentHashMap<String, SearchPlugin> searcherMap = new ConcurrentHashMap<String, SearchPlugin>();
    
    /**
     * 连接数据发布插件
     */
    private ConcurrentHashMap<String, Publisher> publisherMap = new ConcurrentHashMap<String, Publisher>();

    /**
     * 单实例插件
     */
    private Publisher publisher = null;
    
    /**
     * 查询分析插件
     */
    private SearchAnalyser pluginAnalyser;

    /**
     * The Zookeeper quorum string.
     */
    
    private String zkConnString;
    Configuration configuration = null;
    /**
     * If the configuration cannot be loaded, construction fails with RuntimeException. build()
     * then leaves cloudb null, so a later call tries again.
     */
    private CloudDB() {
    	
    	// Without its settings CloudDB cannot start, so a ConfigurationException stops the build.
    	try {
    		logger.debug("init config...");
			config = new Config();
			FAMILY = Bytes.toBytes(config.getString("db.hbase.cross.table.family"));
		} catch (ConfigurationException e1) {
			throw new RuntimeException("Unable to load the CloudDB configuration", e1);
		}
        configuration = HBaseConfiguration.create();
        final StringBuilder brokers = new StringBuilder();
        // The values are joined with commas and the trailing comma is removed: ["zk1","zk2"]
        // becomes "zk1,zk2".
        String[] arrays = config.getStringArray("hbase.zookeeper.quorum");
        for (String string : arrays) {
        	brokers.append(string).append(",");
		}
        String quorums = StringUtils.removeEnd(brokers.toString(), ",");
        logger.info("zk quorums--:"+quorums);
        configuration.set("hbase.zookeeper.quorum", quorums);

        zkConnString = quorums;
        
        // The pool size comes from db.hbase.connection.initsize; an IOException is only printed
        // and leaves connection null.
        try {
			this.connection = HConnectionManager.createConnection(configuration, 
		            Executors.newFixedThreadPool(config.getInt("db.hbase.connection.initsize")));
		} catch (IOException e) {
			e.printStackTrace();
		}

        initializePlugins();
    }
    
    /**
     * CloudDB的外部接口，只允许这一种构造实例的方式
     * @return
     */
    public static synchronized CloudDB build(){
    	// synchronized keeps concurrent first calls from creating two instances.
    	if(cloudb == null){
    		cloudb = new CloudDB();
    	}
    	return cloudb;
    }
    
    /**
     * 加载并初始化发布、查询插件
     */
    public void initializePlugins() {
    	searcherMap.clear();
    	String plugin_path = config.getString("db.core.plugin_path");
    	if (plugin_path != null && !plugin_path.isEmpty()) {
    		try {
    			// JARs under the configured path are loaded before any plugin lookup below; a
    			// failure aborts startup.
    			PluginLoader.loadJARs(plugin_path);
    		} catch (Exception e) {
    			logger.error("Error loading plugins from plugin path: " + plugin_path, e);
    			throw new RuntimeException("Error loading plugins from plugin path: " + plugin_path, e);
    		}
    	}
    	
    	//load publish plugins
    	publisherMap.clear();
    	// Only a null list aborts startup; an empty one leaves no publishers.
    	List<Publisher> publishers = PluginLoader.loadPlugins(Publisher.class);
    	if (publishers == null) {
    		throw new IllegalArgumentException("Unable to locate publish plugin");
    	}
    	try {
    		for(Publisher publishPlugin : publishers){
    			publishPlugin.initialize(this);
    			logger.info("load publish plugin--"+ publishPlugin.getClass().getSimpleName());
    			// Keyed by getType(): a later plugin with the same type replaces the earlier one,
    			// and a null type makes ConcurrentHashMap throw, which is rethrown as
    			// RuntimeException.
    			publisherMap.put(publishPlugin.getType(), publishPlugin);
    		}
    	} catch (Exception e) {
    		throw new RuntimeException("Failed to initialize publish plugin", e);
    	}
    	
    	if (config.getBoolean("db.search.enable")){
    		List<SearchPlugin> searchers = PluginLoader.loadPlugins(SearchPlugin.class);
    		if (searchers == null) {
    			throw new IllegalArgumentException("Unable to locate search plugin");
    		}
    		try {
    			for(SearchPlugin searchPlugin : searchers){
    				searchPlugin.initialize(this);
    				searcherMap.put(searchPlugin.searchType(), searchPlugin);
    			}
    		} catch (Exception e) {
    			throw new RuntimeException("Failed to initialize search plugin", e);
    		}
    		logger.info("Successfully initialized search plugin");
    		
    		// The analyser class is named by db.search.plugin.alaysis and is initialized with the
    		// map only after every search plugin is in it.
    		pluginAnalyser = PluginLoader.loadSpecificPlugin(config.getString("db.search.plugin.alaysis"), SearchAnalyser.class);
    		if (pluginAnalyser == null) {
    			throw new IllegalArgumentException("Unable to locate search plugin: " + config.getString("db.search.plugin.alaysis"));
    		}

    		try {
    			pluginAnalyser.initialize(this ,searcherMap);
    		} catch (Exception e) {
    			throw new RuntimeException("Failed to initialize search plugin", e);
    		}
    		
    	}else{
    		// With search disabled the map becomes null, not empty.
    		searcherMap = null;
    	}
    	
    	//load realtime publish plugin
    	if (config.getBoolean("db.collector.enable")) {
    		// This publisher is kept only in this field and is not added to publisherMap.
    		publisher = PluginLoader.loadSpecificPlugin(config.getString("db.collector.plugin"), Publisher.class);
    		if (publisher == null) {
    			throw new IllegalArgumentException("Unable to locate realtime publisher plugin: " + config.getString("db.collector.plugin"));
    		}
    		try {
    			publisher.initialize(this);
    		} catch (Exception e) {
    			throw new RuntimeException("Failed to initialize realtime publisher plugin", e);
    		}
    		logger.info("Successfully initialized realtime publisher plugin [" + publisher.getClass().getCanonicalName() + "] version: "
    				+ publisher.version());
    	}else{
    		publisher = null;
    	}
    }
    
    /**
     * Returns the connection to HBase.
     *
     * @return a connection to HBase.
     */
    public HConnection getConnection() {
    	return this.connection;
    }
    
    /**
     * Returns the configuration.
     *
     * @return a configuration.
     */
    public Config getConfig(){
    	return config;
    }
    
    /**
     * Returns plugin analyser
     * @return
     */
    public SearchAnalyser getPluginAnalyser(){
    	return pluginAnalyser;
    }
    
    /**
     * Returns the publish plugin of the given type
     * @return
     */
    public Publisher getPublisher(String type){
    	// Returns null for a type that no loaded publisher declared; the client asks for "cross".
    	return publisherMap.get(type);
    }
    /**
     * Returns the Zookeeper property string to connect to Zookeeper.
     *
     * @return the Zookeeper property string to connect to Zookeeper.
     */
    public String getZkConnString() {
        // The same comma-joined string that was set into configuration.
        return zkConnString;
    }

    /**
     * Returns the configuration.
     *
     * @return the configuration.
     */
    public Configuration getConfiguration() {
        return configuration;
    }
}
