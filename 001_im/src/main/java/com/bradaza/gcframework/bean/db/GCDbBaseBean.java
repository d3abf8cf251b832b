package com.bradaza.gcframework.bean.db;

/**
 * A row kept by DbManager; the id is null until the row is stored.
 */
public class GCDbBaseBean {
    private transient Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
