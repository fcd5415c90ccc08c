package ralneRia.size;

/**
 * A card size read from a label such as "4x2" (a card_info size or a size folder name). A label
 * that names no CardSize gives an Invalid, whose size is 0.
 */
public class CardSizeUtils {
    private final CardSize mSize;

    CardSizeUtils(CardSize size) {
        mSize = size;
    }

    public static CardSizeUtils parse(String label) {
        if (label != null) {
            for (CardSize size : CardSize.values()) {
                if (size.getLabel().equalsIgnoreCase(label.trim())) {
                    return new CardSizeUtils(size);
                }
            }
        }
        return new Invalid();
    }

    public int getSize() {
        return mSize.getSize();
    }

    public int getMorphSize() {
        return getSize();
    }

    public String getLabel() {
        return mSize.getLabel();
    }

    public static final class Invalid extends CardSizeUtils {
        Invalid() {
            super(null);
        }

        @Override
        public int getSize() {
            return 0;
        }

        @Override
        public String getLabel() {
            return null;
        }
    }
}
