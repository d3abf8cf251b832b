package com.bradaza.gcframework.bean.db;

/**
 * One write for DbThreadManager: the row and whether it is inserted or updated
 * (FlagValues.DB_ACTION_*).
 */
public class GCDbThreadBean {
    private String actionType;
    private GCDbBaseBean gcDbBaseBean;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public GCDbBaseBean getGcDbBaseBean() {
        return gcDbBaseBean;
    }

    public void setGcDbBaseBean(GCDbBaseBean gcDbBaseBean) {
        this.gcDbBaseBean = gcDbBaseBean;
    }
}
