package org.chromium.userlog;

/**
 * One user-log record. The field names are the JSON keys sent to the collect server.
 */
public class LogInfo {
    public String mac;
    public String account_name;
    public String device_id;
    public String uuid;
    public int device_type;
    public int action;
    public String url;
    public String title;
    public String user_input_content;
    public float stay_duration;
    public String version;
    public String host_app_version;
}
