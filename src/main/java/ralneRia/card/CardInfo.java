/*
 * Holds a card's basic metadata and moves it to and from a JSON info file. read parses the whole
 * file into the fields, using empty strings and morph size 1 for missing keys, and returns null
 * when the file is missing or anything fails. saveTo writes the same keys back as UTF-8 JSON.
 * buildViewTagJson derives a small tag object from the mutable JSON and the morph size.
 * fillEnterIdFrom copies an entry id from another instance only when this one has none.
 */
package ralneRia.card;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import ralneRia.size.CardSizeUtils;
import ralneRia.compat.Logger2;
import ralneRia.util.TextBuilder;

/**
 * 一个卡片的基础信息
 */
public class CardInfo {

    /**
     * Each field maps to a snake_case JSON key such as card_id. read and saveTo list the keys
     * separately, so a new field must be added to both.
     */
    public String cardId;
    public String masterId;
    public String cardSize;
    public String cardEntry;
    public String themeEnterId;
    public String cardMd5;
    /**
     * 支持的形变尺寸
     */
    @Nullable
    public String supportMorphSizes;
    /**
     * 当前形变尺寸
     */
    public Integer currentMorphSize;
    /**
     * 可编辑文字类型
     */
    public String mutable;

    /**
     * 读取基础信息文件
     *
     * @param infoFile 读取文件
     * @return 读取到的信息，读取失败返回null
     */
    @Nullable
    public static CardInfo read(File infoFile) {
        // A missing file is reported by returning null with a warning, the same result as a failed
        // parse below.
        if (!infoFile.exists()) {
            Logger2.getInstance().warn("CardInfo", "info file is not exists!");
            return null;
        }
        // try-with-resources closes the reader even when parsing throws.
        try (BufferedReader reader = new BufferedReader(new FileReader(infoFile))) {
            StringBuilder readStrBuilder = new StringBuilder();
            String readStr;
            while ((readStr = reader.readLine()) != null) {
                // Lines are joined with no separator, so the text is parsed as one string.
                readStrBuilder.append(readStr);
            }
            JSONObject jsonObject = new JSONObject(readStrBuilder.toString());
            CardInfo cardInfo = new CardInfo();
            cardInfo.cardId = jsonObject.optString("card_id", "");
            cardInfo.masterId = jsonObject.optString("master_id", "");
            cardInfo.cardSize = jsonObject.optString("card_size", "");
            cardInfo.cardEntry = jsonObject.optString("card_entry", "");
            cardInfo.themeEnterId = jsonObject.optString("theme_enter_id", "");
            cardInfo.cardMd5 = jsonObject.optString("card_md5", "");
            // This is declared @Nullable, but after read it always holds at least an empty string.
            cardInfo.supportMorphSizes = jsonObject.optString("support_morph_sizes", "");
            cardInfo.mutable = jsonObject.optString("mutable", "");
            // optInt gives 1 when the key is missing or not numeric. currentMorphSize is therefore
            // never null after read, and only instances built by other means reach the fallback in
            // buildViewTagJson.
            cardInfo.currentMorphSize = jsonObject.optInt("current_morph_size", 1);
            return cardInfo;
        } catch (Exception e) {
            Logger2.getInstance().error("CardInfo", "read info file failed! e=" + e);
            return null;
        }
    }

    /**
     * Returns the tag as a JSON string. title and editable appear only when mutable has an entry
     * for this card. current_morph_size is added on every path that does not throw.
     */
    public static String buildViewTagJson(CardInfo cardInfo) {
        JSONObject viewTagJson = new JSONObject();
        try {
            String mutableInfo = cardInfo.mutable;
            // mutable holds a JSON object keyed by entry name. When it is null or empty, only the
            // morph size is added. cardEntry must be non-null whenever mutable is non-empty.
            if (mutableInfo != null && !mutableInfo.isEmpty()) {
                JSONObject mutableJson = new JSONObject(cardInfo.mutable);
                // Slashes are stripped to form the key, so an entry of "/main/" looks up "main".
                String entry = cardInfo.cardEntry.replace("/", "");
                JSONObject entryJson = mutableJson.optJSONObject(entry);
                if (entryJson != null) {
                    String title = entryJson.optString("title", "");
                    int editable = entryJson.optInt("editable", 0);
                    Logger2.getInstance().debug("CardInfo", "parse mutable item title : " + title);
                    Logger2.getInstance().debug("CardInfo", "parse mutable item editable: " + editable);
                    viewTagJson.put("title", title);
                    viewTagJson.put("editable", editable);
                }
            }
            // A stored morph size wins. Otherwise the size is derived by parsing the cardSize
            // string with CardSizeUtils.
            viewTagJson.put("current_morph_size", cardInfo.currentMorphSize != null ? cardInfo.currentMorphSize : CardSizeUtils.parse(cardInfo.cardSize).getMorphSize());
        } catch (JSONException ex2) {
            Logger2.getInstance().error("CardInfo", "make view tag json failed!");
        }
        return viewTagJson.toString();
    }

    /**
     * Copies the other instance's id only when this one is null or empty and the other's is
     * non-null, and reports whether it did. For example, "" and "e1" give themeEnterId "e1" and
     * true, while "a" and "e1" leave "a" and give false.
     */
    public boolean fillEnterIdFrom(CardInfo enterInfo) {
        if (TextUtils.isEmpty(themeEnterId) && enterInfo.themeEnterId != null) {
            themeEnterId = enterInfo.themeEnterId;
            return true;
        }
        return false;
    }

    /**
     * Overwrites the info file with the current fields. Returns true on success and false, with an
     * error log, on any exception.
     */
    public boolean saveTo(File infoFile) {
        if (infoFile.exists()) {
            // Any existing file is removed first. The output stream below then creates it anew.
            infoFile.delete();
        }
        Logger2.getInstance().debug("CardInfo", "mCardInfo save to file: " + this);
        try (FileOutputStream out = new FileOutputStream(infoFile)) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("card_id", cardId);
            jsonObject.put("master_id", masterId);
            jsonObject.put("card_size", cardSize);
            jsonObject.put("card_entry", cardEntry);
            jsonObject.put("theme_enter_id", themeEnterId);
            jsonObject.put("card_md5", cardMd5);
            // With org.json, putting a null value removes the key. Null fields are therefore not
            // written, and a later read turns them into "", or 1 for the morph size.
            jsonObject.put("support_morph_sizes", supportMorphSizes);
            jsonObject.put("mutable", mutable);
            jsonObject.put("current_morph_size", currentMorphSize);
            String jsonStr = jsonObject.toString();
            // The JSON text is written as UTF-8 bytes and flushed before the stream is closed.
            out.write(jsonStr.getBytes(StandardCharsets.UTF_8));
            out.flush();
            Logger2.getInstance().debug("CardInfo", "saveTo success! file=" + infoFile);
            return true;
        } catch (Exception e) {
            Logger2.getInstance().error("CardInfo", "save info file failed! e=" + e);
            return false;
        }
    }

    @Override
    public String toString() {
        // themeEnterId is printed under the label entryId.
        return TextBuilder.newBuilder("CardInfo{" + "cardId='")
                .append(cardId)
                .append('\'')
                .append(", masterId='")
                .append(masterId)
                .append('\'')
                .append(", cardSize='")
                .append(cardSize)
                .append('\'')
                .append(", cardEntry='")
                .append(cardEntry)
                .append('\'')
                .append(", entryId='")
                .append(themeEnterId)
                .append('\'')
                .append(", md5='")
                .append(cardMd5)
                .append('\'')
                .append(", supportedMorphSizes='")
                .append(supportMorphSizes)
                .append('\'')
                .append(", currentMorphSize=")
                .append(currentMorphSize)
                .append(", mutable='")
                .append(mutable)
                .append('\'')
                .append('}')
                .toString();
    }
}
