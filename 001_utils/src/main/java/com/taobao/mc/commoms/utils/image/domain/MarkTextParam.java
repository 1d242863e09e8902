package com.taobao.mc.commoms.utils.image.domain;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

/**
 * 用户自行设定水印参数
 */
public class MarkTextParam extends MarkParam {

    private String     text;

    // 标识文字字体
    private Font       font;

    // 标识文字颜色
    private Color      fontColor;

    // 下划线
    private boolean    hasUnderline = false;

    // 设置阴影
    private boolean    hasShadow    = false;
    private Color      shadowColor  = new Color(0, 0, 0);

    /** 默认字体为{"宋体",Font.PLAIN,12} */
    public MarkTextParam() {
        // The text constructors start here too, so every mark has this font until one is set.
        font = new Font("宋体", Font.PLAIN, 12);
    }

    /**
     * 添加标识文字，默认透明度为1.0f,坐标系统为DOWN_RIGHT和添加位置（0,0）
     * @param text 标识文字
     */
    public MarkTextParam(String text) {
        this();
        // Text is not checked for null; a null text throws when the position methods measure it.
        setText(text);
    }

    /**
     * @param text 标识文字,默认透明度为1.0f,坐标系统为DOWN_RIGHT
     * @param x
     * @param y
     */
    public MarkTextParam(String text, int x, int y) {
        this(text);
        setX(x);
        setY(y);
    }

    /**
     * 设置坐标信息
     * @param text      标识文字
     * @param x         水印文字在制定坐标系里的位置
     * @param y         水印文字在制定坐标系里的位置
     * @param alpha     透明度
     * @param coordinateSystem 对齐中心
     */
    public MarkTextParam(String text, int x, int y, float alpha, CoordinateLocationEnum coordinateSystem){
        // Here the system is set before x and y are reset, unlike the five-argument chain where x
        // and y are checked first.
        this(text, x, y, coordinateSystem);
        setAlpha(alpha);
    }

    /**
     *
     * 标识文字的位置、透明度,坐标系统为DOWN_RIGHT
     * @param text  标识文字
     * @param x     水印文字在DOWN_RIGHT坐标系里的位置
     * @param y     水印文字在DOWN_RIGHT坐标系里的位置
     * @param alpha 透明度
     */
    public MarkTextParam(String text, int x, int y, float alpha){
        this(text, x, y);
        setAlpha(alpha);
    }

    /**
     * 标识文字的坐标位置，默认透明度为1.0f
     * @param text
     * @param x 水印文字对齐的指定坐标系统的x距离
     * @param y 水印文字对齐的指定坐标系统的y距离
     * @param coordinateSystem
     */
    public MarkTextParam(String text, int x, int y, CoordinateLocationEnum coordinateSystem){
        this(text, x, y);
        setCoordinateLoaction(coordinateSystem);
    }

    /**
     * 标识文字字体与字体大小
     * @param text
     * @param x 水印文字对齐的指定坐标系统的x距离
     * @param y 水印文字对齐的指定坐标系统的y距离
     * @param alpha
     * @param font
     */
    public MarkTextParam(String text, int x, int y, float alpha, CoordinateLocationEnum coordinateSystem, Font font){
        this(text, x, y, alpha, coordinateSystem);
        setFont(font);
    }

    /**
     * 标识文字颜色
     * @param text
     * @param x 水印文字对齐的指定坐标系统的x距离
     * @param y 水印文字对齐的指定坐标系统的y距离
     * @param alpha
     * @param fontColor
     */
    public MarkTextParam(String text, int x, int y, float alpha, CoordinateLocationEnum coordinateSystem, Font font, Color fontColor){
        this(text, x, y, alpha, coordinateSystem, font);
        setFontColor(fontColor);
    }

    /**
     * 是否设置下划线
     * @param text
     * @param x 水印文字对齐的指定坐标系统的x距离
     * @param y 水印文字对齐的指定坐标系统的y距离
     * @param alpha
     * @param hasUnderline
     */
    public MarkTextParam(String text, int x, int y, float alpha, CoordinateLocationEnum coordinateSystem, Font font, Color fontColor,
                         boolean hasUnderline){
        this(text, x, y, alpha, coordinateSystem, font, fontColor);
        setHasUnderline(hasUnderline);
    }

    /**
     * 是否设置阴影
     * @param text
     * @param x 水印文字对齐的指定坐标系统的x距离
     * @param y 水印文字对齐的指定坐标系统的y距离
     * @param alpha
     * @param hasShadow
     */
    public MarkTextParam(String text, int x, int y, float alpha, CoordinateLocationEnum coordinateSystem, Font font, Color fontColor,
                         boolean hasUnderline, boolean hasShadow){
        this(text, x, y, alpha, coordinateSystem, font, fontColor, hasUnderline);
        setHasShadow(hasShadow);
    }

    /**
     * 阴影颜色
     * @param text
     * @param x 水印文字对齐的指定坐标系统的x距离
     * @param y 水印文字对齐的指定坐标系统的y距离
     * @param alpha
     * @param shadowColor
     */
    public MarkTextParam(String text, int x, int y, float alpha, CoordinateLocationEnum coordinateSystem, Font font, Color fontColor,
                         boolean hasUnderline, boolean hasShadow, Color shadowColor){
        this(text, x, y, alpha, coordinateSystem, font, fontColor, hasUnderline, hasShadow);
        setShadowColor(shadowColor);
    }

    @Override
    public int getStandardX(int width, FontMetrics fm){
        int standardX = 0;
        if (this.getCoordinateLoaction().ordinal() == CoordinateLocationEnum.UP_LEFT.ordinal()) {
            standardX = this.x;
        } else if( this.getCoordinateLoaction().ordinal() == CoordinateLocationEnum.UP_RIGHT.ordinal()){
            // Width comes from fm.stringWidth, so fm must match the font used for drawing or the
            // text will be misplaced.
            standardX = width - (this.x + fm.stringWidth(this.text));
        } else if( this.getCoordinateLoaction().ordinal() == CoordinateLocationEnum.CENTER.ordinal()){
            // E.g. width 800, x 0, text 200 wide gives 300.
            standardX = width/2 + this.x - fm.stringWidth(this.text)/2;
        } else if( this.getCoordinateLoaction().ordinal() == CoordinateLocationEnum.DOWN_LEFT.ordinal()){
            standardX = this.x;
        } else if( this.getCoordinateLoaction().ordinal() == CoordinateLocationEnum.DOWN_RIGHT.ordinal()){
            standardX = width - (this.x + fm.stringWidth(this.text));
        }
        // Clamped so the text fits horizontally, then floored at 0.
        standardX = standardX > width - fm.stringWidth(this.text) ? width - fm.stringWidth(this.text) : standardX;
        standardX = standardX < 0 ? 0 : standardX;
        return standardX;
    }

    @Override
    public int getStandardY(int height, FontMetrics fm){
        int standardY = 0;
        if (this.getCoordinateLoaction().ordinal() == CoordinateLocationEnum.UP_LEFT.ordinal()) {
            standardY = this.y;
        } else if( this.getCoordinateLoaction().ordinal() == CoordinateLocationEnum.UP_RIGHT.ordinal()){
            standardY = this.y;
        } else if( this.getCoordinateLoaction().ordinal() == CoordinateLocationEnum.CENTER.ordinal()){
            // Uses the full line height from fm, e.g. height 600, line 20, y 0 gives 310 - 20 =
            // 290.
            standardY = (height + fm.getHeight())/2 - (this.y + fm.getHeight());
        } else if( this.getCoordinateLoaction().ordinal() == CoordinateLocationEnum.DOWN_LEFT.ordinal()){
            // E.g. height 600, y 5, line height 20 gives 575.
            standardY = height - (this.y + fm.getHeight());
        } else if( this.getCoordinateLoaction().ordinal() == CoordinateLocationEnum.DOWN_RIGHT.ordinal()){
            standardY = height - (this.y + fm.getHeight());
        }
        // Clamped so the line fits vertically, then floored at 0.
        standardY = standardY > height - fm.getHeight() ? height - fm.getHeight() : standardY;
        standardY = standardY < 0 ? 0 : standardY;
        return standardY;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * 水印文字的字体
     */
    public Font getFont() {
        return font;
    }

    /**
     * 设置字体
     * @param font
     */
    public void setFont(Font font) {
        this.font = font;
    }

    /**
     * 文字颜色
     */
    public Color getFontColor() {
        return fontColor;
    }

    public void setFontColor(Color fontColor) {
        this.fontColor = fontColor;
    }

    public boolean isHasUnderline() {
        return hasUnderline;
    }

    public void setHasUnderline(boolean hasUnderline) {
        this.hasUnderline = hasUnderline;
    }

    public boolean isHasShadow() {
        return hasShadow;
    }

    public void setHasShadow(boolean hasShadow) {
        this.hasShadow = hasShadow;
    }

    public Color getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(Color shadowColor) {
        this.shadowColor = shadowColor;
    }

}
