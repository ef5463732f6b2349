package com.ixtafen.cross_stitch.entity;

/**
 * Plain item holding a label, a sort key and a type code.
 */
public class ItemInfo {

    private Long itemId;

    private String label;

    /**
     * sortOrder is a primitive, so it defaults to 0, while itemId and typeCode default to null.
     */
    private long sortOrder;

    private Integer typeCode;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public long getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Integer getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(Integer typeCode) {
        this.typeCode = typeCode;
    }

    public ItemInfo(Long itemId, String label, long sortOrder,
            Integer typeCode) {
        this.itemId = itemId;
        this.label = label;
        this.sortOrder = sortOrder;
        this.typeCode = typeCode;
    }

    public ItemInfo() {
    }

}
