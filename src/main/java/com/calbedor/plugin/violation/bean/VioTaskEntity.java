/*
 * Holds the fields of one task as a plain mutable bean: host, port and ishttps, several String
 * fields, the step int and the carid, taskid and cityid ints. Getters return fields exactly as
 * stored, so String fields read null and ints read 0 until set. Unlike VioCarEntity there is no
 * null-to-empty handling or case change, and the class is neither Serializable nor Cloneable.
 */
package com.calbedor.plugin.violation.bean;

public class VioTaskEntity {

    /**
     * No range check: any int is accepted, including 0, which is also what an unset port reads.
     */
    private int port;
    private String host;
    /**
     * An int rather than a boolean, so callers choose how to read values other than 0 and 1.
     */
    private int ishttps;
    private String verifycode;
    private String agentdata;
    private String postdada;
    private int step;
    private String authimage;
    private String cityname;
    private String authinfo;
    private String original;
    /**
     * These ids share names with fields in VioCarEntity and VioResultBean.ItemsBean, but this
     * class holds its own values and keeps them in step with nothing.
     */
    private int carid;
    private int taskid;
    private int cityid;

    public int getIshttps() {
        return ishttps;
    }

    public void setIshttps(int ishttps) {
        this.ishttps = ishttps;
    }

    public String getVerifycode() {
        return verifycode;
    }

    public void setVerifycode(String verifycode) {
        this.verifycode = verifycode;
    }

    public String getAgentdata() {
        return agentdata;
    }

    public void setAgentdata(String agentdata) {
        this.agentdata = agentdata;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public int getTaskid() {
        return taskid;
    }

    public void setTaskid(int taskid) {
        this.taskid = taskid;
    }

    public int getCarid() {
        return carid;
    }

    public void setCarid(int carid) {
        this.carid = carid;
    }

    public int getCityid() {
        return cityid;
    }

    public void setCityid(int cityid) {
        this.cityid = cityid;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getPostdada() {
        return postdada;
    }

    public void setPostdada(String postdada) {
        this.postdada = postdada;
    }

    public String getAuthimage() {
        return authimage;
    }

    public void setAuthimage(String authimage) {
        this.authimage = authimage;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getAuthinfo() {
        return authinfo;
    }

    public void setAuthinfo(String authinfo) {
        this.authinfo = authinfo;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }
}
