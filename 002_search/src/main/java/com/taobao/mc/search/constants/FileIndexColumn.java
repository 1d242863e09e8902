/*
 * Holds index field names; its single constant ID maps to the column "id".
 */
package com.taobao.mc.search.constants;

public enum FileIndexColumn {
    ID("id");

    private String columnName;

    private FileIndexColumn(String columnName){
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }
}
