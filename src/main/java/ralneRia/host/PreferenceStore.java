/*
 * Accessors for an item's text, text pair, bitmap, title, subtitle and enabled state.
 */
package ralneRia.host;

public interface PreferenceStore {
    public abstract String getText();

    public abstract void setTextPair(String first, String second);

    public abstract void setBitmap(WidgetBitmap bitmap);

    public abstract void setText(String text);

    public abstract void setTitle(String title);

    public abstract void setSubtitle(String content);

    public abstract void setEnabled(boolean enable);

    public abstract boolean isEnable();

}
