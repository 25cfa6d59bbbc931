/*
 * Three-level holder for a car verification response: the top-level message and returncode wrap a
 * ResultBean, which says whether high-level auth is needed and carries task items plus a
 * HighlevelAuthBean with a base URL, HTML and two URL lists. Names keep the snake_case keys seen
 * in the sample comments, so each key pairs with one getter and setter. No field has a default or
 * a null guard, so an absent object or list reads as null.
 */
package com.calbedor.plugin.violation.bean;

import java.util.List;

/**
 * @desc 车辆认证填写bean
 */
public class VerificationHighlyBean {

    /**
     * message : message
     * returncode : 0
     */

    private String message;
    /**
     * Null until set, so check it before reading nested fields.
     */
    private ResultBean result;
    private int returncode;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public int getReturncode() {
        return returncode;
    }

    public void setReturncode(int returncode) {
        this.returncode = returncode;
    }

    public static class ResultBean {
        /**
         * taskitems : []
         * isneed_highauth : 1
         */

        private HighlevelAuthBean highlevel_auth;
        /**
         * A plain int flag; the sample comment shows 1, and a new instance holds 0.
         */
        private int isneed_highauth;
        /**
         * Wildcard element type: items can only be read as Object, and setTaskitems accepts a list
         * of any element type.
         */
        private List<?> taskitems;

        public HighlevelAuthBean getHighlevel_auth() {
            return highlevel_auth;
        }

        public void setHighlevel_auth(HighlevelAuthBean highlevel_auth) {
            this.highlevel_auth = highlevel_auth;
        }

        public int getIsneed_highauth() {
            return isneed_highauth;
        }

        public void setIsneed_highauth(int isneed_highauth) {
            this.isneed_highauth = isneed_highauth;
        }

        public List<?> getTaskitems() {
            return taskitems;
        }

        public void setTaskitems(List<?> taskitems) {
            this.taskitems = taskitems;
        }

        /**
         * Plain holder with no checks; the two lists are stored and returned exactly as passed in,
         * not copied.
         */
        public static class HighlevelAuthBean {
            private String highlevel_auth_baseurl;
            private String highlevel_auth_html;
            private List<String> highlevel_auth_catchurllist;
            private List<String> highlevel_auth_stopherflist;

            public String getHighlevel_auth_baseurl() {
                return highlevel_auth_baseurl;
            }

            public void setHighlevel_auth_baseurl(String highlevel_auth_baseurl) {
                this.highlevel_auth_baseurl = highlevel_auth_baseurl;
            }

            public String getHighlevel_auth_html() {
                return highlevel_auth_html;
            }

            public void setHighlevel_auth_html(String highlevel_auth_html) {
                this.highlevel_auth_html = highlevel_auth_html;
            }

            public List<String> getHighlevel_auth_catchurllist() {
                return highlevel_auth_catchurllist;
            }

            public void setHighlevel_auth_catchurllist(List<String> highlevel_auth_catchurllist) {
                this.highlevel_auth_catchurllist = highlevel_auth_catchurllist;
            }

            public List<String> getHighlevel_auth_stopherflist() {
                return highlevel_auth_stopherflist;
            }

            public void setHighlevel_auth_stopherflist(List<String> highlevel_auth_stopherflist) {
                this.highlevel_auth_stopherflist = highlevel_auth_stopherflist;
            }
        }
    }
}
