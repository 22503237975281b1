package com.zenlalio.ygame;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Carries a result table as the "table" extra of a platform activity's result.
 */
public class SerializableHashtable implements Serializable {
    /**
     * Stays null until SetTable is called; both Hashtable and String serialize.
     */
    private Hashtable<String, String> table;

    public void SetTable(Hashtable<String, String> table) {
        this.table = table;
    }

    public Hashtable<String, String> GetTable() {
        return table;
    }
}
