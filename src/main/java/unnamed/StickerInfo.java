/*
 * Plain mutable record of one placed drawable in template pixels. Templates fill it, and
 * StickerView.getComponentInfo writes the view's current box and rotation back into it.
 */
package unnamed;

/**
 * A placed drawable: a SHAPE slot mask or a STICKER, with where and how it shows.
 */
public class StickerInfo {
    private int componentId;
    /** Left edge, in the frame image's own pixels. */
    private float posX;
    /** Top edge, in the frame image's own pixels. */
    private float posY;
    /**
     * Width and height are in template pixels too; StickerView multiplies them by its screen
     * scale.
     */
    private int width;
    private int height;
    /** Degrees, clockwise. */
    private float rotation;
    /** Stacking order within the template, from 1. */
    private int order;
    /** "SHAPE" or "STICKER". */
    private String type;
    /** Name of the drawable. */
    private String resName;
    /** Tint; 0 is none. */
    private int color;
    /** 0 to 100. */
    private int opacity = 100;

    public int getComponentId() {
        return componentId;
    }

    public void setComponentId(int componentId) {
        this.componentId = componentId;
    }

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

    /**
     * Applied as the view's rotation about its centre, after placement by left and top.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getType() {
        return type;
    }

    /**
     * StickerView does not read it; both kinds draw the same way there.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public int getColor() {
        return color;
    }

    /**
     * A packed ARGB colour; StickerView tints the opaque pixels with it using SRC_ATOP.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public int getOpacity() {
        return opacity;
    }

    /**
     * Not clamped here; StickerView turns it into 0 to 255 as opacity * 255 / 100, so 50 becomes
     * 127.
     */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }
}
