package com.zenvodor.timepasschat.db.model;

import java.io.Serializable;

/**
 * Common base of the local table rows, keyed on the _id column. The id is a boxed Long and stays
 * null until the row is read from or written to the database.
 */
public class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }

    /**
     * Takes a primitive so both cursor.getInt and the long from insert can be passed.
     */
    public void setId(long id) {
        this.id = id;
    }
}
