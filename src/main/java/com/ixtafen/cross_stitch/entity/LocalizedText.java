package com.ixtafen.cross_stitch.entity;

/**
 * Holds three text variants under one id; no choice between them is made here.
 */
public class LocalizedText {

    private Long textId;

    private String primaryText;

    private String secondaryText;

    /**
     * Fallback text is stored like the others, and nothing here substitutes it when the other
     * texts are null.
     */
    private String fallbackText;

    public String getFallbackText() {
        return fallbackText;
    }

    public void setFallbackText(String fallbackText) {
        this.fallbackText = fallbackText;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public void setPrimaryText(String primaryText) {
        this.primaryText = primaryText;
    }

    public Long getTextId() {
        return textId;
    }

    public void setTextId(Long textId) {
        this.textId = textId;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    public LocalizedText(Long textId, String primaryText, String secondaryText,
            String fallbackText) {
        this.textId = textId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.fallbackText = fallbackText;
    }

    public LocalizedText() {
    }


}
