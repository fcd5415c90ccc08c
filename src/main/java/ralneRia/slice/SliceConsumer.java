/*
 * Adapts a Consumer callback to one of two receivers fixed by the constructor: a slice view group
 * initialised with the delivered slice, or a map that stores the delivered string under "uri".
 */
package ralneRia.slice;

import com.oplus.egview.widget.slice.OpSlice;
import com.oplus.egview.widget.slice.OpSliceViewGroup;

import java.util.Map;
import java.util.function.Consumer;

/**
 * slice通知获取中间层。用于处理相关结果并通知原调用方。
 */
public final class SliceConsumer implements Consumer {
    /*
     * 类型:0 表示 OpSliceViewGroup，其他表示 Map。
     */
    public final int kind;
    /**
     * 通知接收方。
     */
    public final Object target;

    /**
     * 构造一个通知接收者。
     *
     * @param t 被通知接收者。
     */
    public SliceConsumer(final OpSliceViewGroup t) {
        this.kind = 0;
        this.target = t;
    }

    /**
     * 构造一个通知接收者。
     *
     * @param t 被通知接收者。
     */
    public SliceConsumer(final Map t) {
        this.kind = 1;
        this.target = t;
    }

    /**
     * 通知接收方式。
     * @param t 被通知的数据。
     */
    @Override
    public final void accept(final Object t) {
        switch (kind) {
            case 0:
                // A delivered value of any other type throws ClassCastException here.
                OpSliceViewGroup.initSlice((OpSliceViewGroup) target, (OpSlice) t);
                break;
            default:
                // Every nonzero kind expects a String and overwrites any earlier uri entry.
                final String uriText = (String) t;
                ((Map) target).put("uri", uriText);
                break;
        }
    }
}
