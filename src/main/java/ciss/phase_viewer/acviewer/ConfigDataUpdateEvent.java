/*
 * Tells a ConfigData listener which ConfigData a notification is for and its kind, CELL_CHANGED
 * (0) or GENERIC (1); ConfigDataManager builds one per listener during update.
 */
package ciss.phase_viewer.acviewer;

import org.apache.log4j.Logger;

public class ConfigDataUpdateEvent{

    private Logger logger = Logger.getLogger(ConfigDataUpdateEvent.class.getName());
    
    public static int CELL_CHANGED = 0;
    public static int GENERIC = 1;
    
    private int type = GENERIC;
    
    private ConfigData configData;
    
    public ConfigDataUpdateEvent(ConfigData configData,int type){
        this.configData = configData;
        this.type = type;
    }
    
    public ConfigData getSource(){
        return configData;
    }
    
    public int getType(){
        return type;
    }

}
