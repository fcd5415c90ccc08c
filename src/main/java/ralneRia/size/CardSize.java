package ralneRia.size;

/**
 * The card sizes a host can ask for, by the int it sends as "target_size" or
 * "current_morph_size". Labels are width x height in grid cells, the names of the card's size
 * folders.
 */
public enum CardSize {
    SMALL(1, "2x2"),
    WIDE(2, "4x2"),
    LARGE(3, "4x4"),
    TALL(4, "2x4");

    private final int mSize;
    private final String mLabel;

    CardSize(int size, String label) {
        mSize = size;
        mLabel = label;
    }

    public int getSize() {
        return mSize;
    }

    public String getLabel() {
        return mLabel;
    }

    /** An unknown size gives SMALL, the host's default size 1. */
    public static CardSize getSize(int size) {
        for (CardSize cardSize : values()) {
            if (cardSize.mSize == size) {
                return cardSize;
            }
        }
        return SMALL;
    }
}
