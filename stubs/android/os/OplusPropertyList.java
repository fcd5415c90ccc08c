// Stand-in for the OEM framework class android.os.OplusPropertyList, written from its callers.
package android.os;

public class OplusPropertyList {
    public static final String OPLUS_OPERATOR = "";
    public static final String OPLUS_REGIONMARK = "";
}
