/*
 * Plain mutable record of one placed text and its styling, in template pixels. TextStickerView
 * reads it for drawing, and getTextInfo updates it from the view's box.
 */
package unnamed;

/**
 * A placed text with its font, colours, shadow and background.
 */
public class TextInfo {
    /** Left edge, in the frame image's own pixels. */
    private float posX;
    /** Top edge, in the frame image's own pixels. */
    private float posY;
    /**
     * Width and height are template pixels; the text size is not stored but fitted to this box
     * when drawn.
     */
    private int width;
    private int height;
    /** Degrees, clockwise. */
    private float rotation;
    /** Stacking order within the template, from 1. */
    private int order;
    /**
     * Defaults to empty rather than null, so the view can split and measure it without a check.
     */
    private String text = "";
    /** Font asset path; empty is the default font. */
    private String fontName = "";
    /**
     * 0 is drawn as white by TextStickerView.
     */
    private int textColor;
    /** 0 to 100. */
    private int textAlpha = 100;
    /**
     * Used only while shadowProg is above 0.
     */
    private int shadowColor;
    /** Shadow radius. */
    private int shadowProg;
    /** Background drawable name; "0" is none. */
    private String bgDrawable = "0";
    /** Background colour; 0 is none. */
    private int bgColor;
    /** 0 to 255. */
    private int bgAlpha = 255;

    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    /**
     * Scaled to 0 to 255 at draw time; TextStickerView.setOpacity writes here.
     */
    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowProg() {
        return shadowProg;
    }

    /**
     * Used directly as the blur radius of the text shadow, in pixels.
     */
    public void setShadowProg(int shadowProg) {
        this.shadowProg = shadowProg;
    }

    public String getBgDrawable() {
        return bgDrawable;
    }

    /**
     * Any value other than "0" must name an existing drawable, and it then takes precedence over
     * bgColor.
     */
    public void setBgDrawable(String bgDrawable) {
        this.bgDrawable = bgDrawable;
    }

    public int getBgColor() {
        return bgColor;
    }

    /**
     * The colour's own alpha byte is kept and then multiplied by bgAlpha, so 0x80 with bgAlpha 128
     * draws at 64.
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }
}
