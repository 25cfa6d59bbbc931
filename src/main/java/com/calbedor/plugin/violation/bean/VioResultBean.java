/*
 * Carries a result made of several lists of nested beans: items holds ItemsBean entries, each with
 * a single City122Bean and a list of CitysBean, and each CitysBean holds a list of
 * ViolationRecoder rows, while taskitems holds VioTaskEntity objects. All classes here are plain
 * getter and setter holders with no validation or defaults, so every reference field reads null
 * and every number reads 0 until set. Setters store the list passed in, not a copy, so the caller
 * and this object share it afterwards. Unlike VioCarEntity, none of these classes implements
 * Serializable or Cloneable.
 */
package com.calbedor.plugin.violation.bean;

import java.util.List;

public class VioResultBean {

    /**
     * Stored as text with no parsing or format check here.
     */
    private String carstimestamp;
    /**
     * An int, not a boolean; this class attaches no meaning to its values, and an unset field
     * reads 0.
     */
    private int highlevel_auth_havenext;
    /**
     * Wildcard element type: getCaritems gives a List<?>, so a caller can read elements only as
     * Object and must cast, and can add nothing but null to it through that reference.
     */
    private List<?> caritems;
    private List<ItemsBean> items;
    /**
     * Elements are the top-level VioTaskEntity type from this package, not a class nested here.
     */
    private List<VioTaskEntity> taskitems;

    public String getCarstimestamp() {
        return carstimestamp;
    }

    public void setCarstimestamp(String carstimestamp) {
        this.carstimestamp = carstimestamp;
    }

    /**
     * The accessor names keep the field's underscores, so name-based bean property lookups see
     * highlevel_auth_havenext as the property name.
     */
    public int getHighlevel_auth_havenext() {
        return highlevel_auth_havenext;
    }

    public void setHighlevel_auth_havenext(int highlevel_auth_havenext) {
        this.highlevel_auth_havenext = highlevel_auth_havenext;
    }

    public List<?> getCaritems() {
        return caritems;
    }

    public void setCaritems(List<?> caritems) {
        this.caritems = caritems;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public List<VioTaskEntity> getTaskitems() {
        return taskitems;
    }

    public void setTaskitems(List<VioTaskEntity> taskitems) {
        this.taskitems = taskitems;
    }

    /**
     * Static nested, so it can be created without a VioResultBean instance, for example with new
     * VioResultBean.ItemsBean(); the same holds for the three classes nested in it.
     */
    public static class ItemsBean {

        /**
         * carid, carreturncode and returnmessage share names with VioCarEntity fields, but nothing
         * here links or copies values between the two classes.
         */
        private int carid;
        private String returnmessage;
        private int carreturncode;
        /**
         * A single object rather than a list, unlike citys; it reads null until setCity122 is
         * called.
         */
        private City122Bean city122;
        private int promptcategory;
        private List<CitysBean> citys;
        /**
         * Plain ints with no range check; an unset one reads 0.
         */
        private int enginenumberlen;
        private int vehicleidnumberlen;
        /**
         * isguide122 is a String while is122 is an int, so the two cannot be compared directly and
         * each must be read in its own type.
         */
        private String isguide122;
        private int is122;

        public int getCarid() {
            return carid;
        }

        public void setCarid(int carid) {
            this.carid = carid;
        }

        public int getCarreturncode() {
            return carreturncode;
        }

        public void setCarreturncode(int carreturncode) {
            this.carreturncode = carreturncode;
        }

        public int getEnginenumberlen() {
            return enginenumberlen;
        }

        public void setEnginenumberlen(int enginenumberlen) {
            this.enginenumberlen = enginenumberlen;
        }

        public String getReturnmessage() {
            return returnmessage;
        }

        public void setReturnmessage(String returnmessage) {
            this.returnmessage = returnmessage;
        }

        public int getVehicleidnumberlen() {
            return vehicleidnumberlen;
        }

        public void setVehicleidnumberlen(int vehicleidnumberlen) {
            this.vehicleidnumberlen = vehicleidnumberlen;
        }

        public String getIsguide122() {
            return isguide122;
        }

        public void setIsguide122(String isguide122) {
            this.isguide122 = isguide122;
        }

        public int getIs122() {
            return is122;
        }

        public void setIs122(int is122) {
            this.is122 = is122;
        }

        /**
         * Returns the same City122Bean object held here, so setting fields on it changes this
         * ItemsBean's data too.
         */
        public City122Bean getCity122() {
            return city122;
        }

        public void setCity122(City122Bean city122) {
            this.city122 = city122;
        }

        public int getPromptcategory() {
            return promptcategory;
        }

        public void setPromptcategory(int promptcategory) {
            this.promptcategory = promptcategory;
        }

        /**
         * Returns the stored list itself, so adding or removing through the result changes this
         * ItemsBean too.
         */
        public List<CitysBean> getCitys() {
            return citys;
        }

        public void setCitys(List<CitysBean> citys) {
            this.citys = citys;
        }

        /**
         * Carries one set of city and count fields; totalcount, localcount and nolocalcount are
         * independent ints, and nothing here keeps totalcount equal to the sum of the other two.
         */
        public static class City122Bean {

            private String errormsg;
            private String cityname;
            private String authimage;
            private String authinfo;
            private int authtype;
            private int cityid;
            private int returncode122;
            private int totalcount;
            private int localcount;
            private int nolocalcount;
            /**
             * Wildcard list like caritems: elements come back as Object and need a cast.
             */
            private List<?> baseinfo;

            public String getErrormsg() {
                return errormsg;
            }

            public void setErrormsg(String errormsg) {
                this.errormsg = errormsg;
            }

            public int getCityid() {
                return cityid;
            }

            public void setCityid(int cityid) {
                this.cityid = cityid;
            }

            public String getCityname() {
                return cityname;
            }

            public void setCityname(String cityname) {
                this.cityname = cityname;
            }

            public String getAuthimage() {
                return authimage;
            }

            public void setAuthimage(String authimage) {
                this.authimage = authimage;
            }

            public String getAuthinfo() {
                return authinfo;
            }

            public void setAuthinfo(String authinfo) {
                this.authinfo = authinfo;
            }

            public int getAuthtype() {
                return authtype;
            }

            public void setAuthtype(int authtype) {
                this.authtype = authtype;
            }

            public int getReturncode122() {
                return returncode122;
            }

            public void setReturncode122(int returncode122) {
                this.returncode122 = returncode122;
            }

            public int getTotalcount() {
                return totalcount;
            }

            public void setTotalcount(int totalcount) {
                this.totalcount = totalcount;
            }

            public int getLocalcount() {
                return localcount;
            }

            public void setLocalcount(int localcount) {
                this.localcount = localcount;
            }

            public int getNolocalcount() {
                return nolocalcount;
            }

            public void setNolocalcount(int nolocalcount) {
                this.nolocalcount = nolocalcount;
            }

            public List<?> getBaseinfo() {
                return baseinfo;
            }

            public void setBaseinfo(List<?> baseinfo) {
                this.baseinfo = baseinfo;
            }
        }

        /**
         * One entry of the citys list; its violationdata list is where the ViolationRecoder rows
         * sit.
         */
        public static class CitysBean {

            private String cityname;
            private String authimage;
            private String authinfo;
            private int cityid;
            /**
             * Text with no parsing here, like carstimestamp on the outer class.
             */
            private String timestamp;
            private String violationmsg;
            private String violationurl;
            /**
             * Reads null, not an empty list, when never set, so a caller iterating it must check
             * for null first.
             */
            private List<ViolationRecoder> violationdata;


            public String getAuthimage() {
                return authimage;
            }

            public void setAuthimage(String authimage) {
                this.authimage = authimage;
            }

            public String getAuthinfo() {
                return authinfo;
            }

            public void setAuthinfo(String authinfo) {
                this.authinfo = authinfo;
            }

            public int getCityid() {
                return cityid;
            }

            public void setCityid(int cityid) {
                this.cityid = cityid;
            }

            public String getCityname() {
                return cityname;
            }

            public void setCityname(String cityname) {
                this.cityname = cityname;
            }

            public String getTimestamp() {
                return timestamp;
            }

            public void setTimestamp(String timestamp) {
                this.timestamp = timestamp;
            }

            public String getViolationmsg() {
                return violationmsg;
            }

            public void setViolationmsg(String violationmsg) {
                this.violationmsg = violationmsg;
            }

            public String getViolationurl() {
                return violationurl;
            }

            public void setViolationurl(String violationurl) {
                this.violationurl = violationurl;
            }

            public List<ViolationRecoder> getViolationdata() {
                return violationdata;
            }

            public void setViolationdata(List<ViolationRecoder> violationdata) {
                this.violationdata = violationdata;
            }

        }

        /**
         * Holds one row of violationdata; each field is set independently, with no checks between
         * related pairs such as processstatus and processstatustext.
         */
        public static class ViolationRecoder {
            /**
             * Doubles that start at 0.0, so an unset position reads as 0.0, 0.0 and cannot be told
             * apart from one set to those values.
             */
            private double lat;
            private double lng;
            /**
             * Kept as an int, while paynumber below is a String, so the two are set separately and
             * nothing ties one to the other.
             */
            private int pay;
            private String time;
            private int score;
            private String source;
            private String location;
            private int processstatus;
            private String processstatustext;
            private String paynumber;
            private int agencystate;
            /**
             * recordid is an int; nothing here enforces that it is unique within a violationdata
             * list.
             */
            private int recordid;
            private String content;

            public double getLat() {
                return lat;
            }

            public void setLat(double lat) {
                this.lat = lat;
            }

            public double getLng() {
                return lng;
            }

            public void setLng(double lng) {
                this.lng = lng;
            }

            public int getPay() {
                return pay;
            }

            public void setPay(int pay) {
                this.pay = pay;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public int getScore() {
                return score;
            }

            public void setScore(int score) {
                this.score = score;
            }

            public String getSource() {
                return source;
            }

            public void setSource(String source) {
                this.source = source;
            }

            public String getLocation() {
                return location;
            }

            public void setLocation(String location) {
                this.location = location;
            }

            public int getProcessstatus() {
                return processstatus;
            }

            public void setProcessstatus(int processstatus) {
                this.processstatus = processstatus;
            }

            public String getProcessstatustext() {
                return processstatustext;
            }

            public void setProcessstatustext(String processstatustext) {
                this.processstatustext = processstatustext;
            }

            public String getPaynumber() {
                return paynumber;
            }

            public void setPaynumber(String paynumber) {
                this.paynumber = paynumber;
            }

            public int getAgencystate() {
                return agencystate;
            }

            public void setAgencystate(int agencystate) {
                this.agencystate = agencystate;
            }

            public int getRecordid() {
                return recordid;
            }

            public void setRecordid(int recordid) {
                this.recordid = recordid;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }
    }


}
