/*
 * Maps each logical index to the core name string returned by getCoreName; for example, FILE_INDEX
 * gives "core1".
 */
package com.taobao.mc.search.constants;

public enum CoreNames {
    FILE_INDEX("core1"),
    /**
     * 存放特征索引的core2
     */
    FILE_FEATURE("core2"),
    FILE_FEATURES("core3"),
    FILE_INDEX4("core4");


    private String coreName;

    private CoreNames(String coreName) {
        this.coreName = coreName;
    }

    public String getCoreName() {
        return coreName;
    }

}
