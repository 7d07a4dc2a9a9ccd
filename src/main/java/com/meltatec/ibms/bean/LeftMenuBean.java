/*
 * Holds an account tree. data is the root node, and each node's array holds child nodes of the
 * same type, so the tree is walked recursively. array is null at a node whose reply has no such
 * key, and depth is limited only by the reply.
 */
package com.meltatec.ibms.bean;

import java.util.List;

/**
 * applist/getLeftMenu reply: data is the signed-in account, array its child accounts, nested.
 */
public class LeftMenuBean {

    private String result;
    private String message;
    private DataBean data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * One account node; type is operator, store or manufacturer, num its device count.
     */
    public static class DataBean {

        private String name;
        /**
         * A count as a string, to be parsed before any arithmetic; for example, "12" means twelve
         * devices.
         */
        private String num;
        private String type;
        private String id;
        /**
         * Children share the parent's type, so a leaf has a null or empty array.
         */
        private List<DataBean> array;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public List<DataBean> getArray() {
            return array;
        }

        public void setArray(List<DataBean> array) {
            this.array = array;
        }
    }
}
